/*
 * A JSP tag handler that reports the size of a file or directory named by source, resolved against
 * the web application's root when not absolute. The size is in bytes, or in kilobytes rounded up
 * when unit does not start with B. It is stored as a Long page-scope attribute under id when id is
 * set, and written to the page output otherwise. Attributes are reset after each use.
 */
package com.cj.ftag;

import java.io.File;
import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class size extends TagSupport {

  private String source = null;
  private String id = null;
  private String unit = "B";
  private PageContext pageContext;

  public size () {
    }

  public void setSource( String value ) {
    source = value;
  }

  public String getSource () {
    return source;
  }

  public void setId( String value ) {
    id = value;
  }

  public String getId () {
    return id;
  }

  public void setUnit( String value ) {
    unit = value;
  }

  public String getUnit () {
    return unit;
  }

  public int doEndTag() throws JspException {

    File fh = lookupFile( source );
    // Case-insensitive: "b" or "bytes" keep bytes, and any other unit, such as "KB", selects
    // kilobytes.
    boolean byteInput = unit.toUpperCase().startsWith( "B" );

    if ( null == fh ) throw new JspException( "Could not find object " + source );
    if ( ( fh.isFile() ) || ( fh.isDirectory() ) ) {
      // ok then
    } else throw new JspException( "Could not find object " + source );

    if ( fh.canRead() ){
      // dofile
    } else throw new JspException( "Could not read " + source );

    long fileSize = fh.length();

    if ( !byteInput ){
      // size in kilobytes, rounded up
      long kBytes = fileSize / 1024L;
      // Rounds any remainder up: 1500 bytes gives 1 by division, 1*1024 differs from 1500, so the
      // result is 2; 2048 gives exactly 2.
      if ( kBytes * 1024L != fileSize ){
        kBytes++;
      }
      fileSize = kBytes;
    }
    if ( null != id ) {
      pageContext.setAttribute( id, new Long( fileSize ), PageContext.PAGE_SCOPE );
    }
    else{
      try{ pageContext.getOut().write( "" + fileSize ); }catch(IOException ex ){}
    }
    dropData();
    return EVAL_PAGE;
  }



  /**
   * Set the page context
   *
   * @param pageContext The page context
   */
  public void setPageContext(PageContext pageContext) {
    this.pageContext = pageContext;
  }

  public void release(){
    dropData();
  }

  private void dropData(){
    source = null;
    id = null;
    unit = "B";
    super.release();
  }

  // file helper
  private File lookupFile( String fileName ) {
    File file = new File( fileName );
    if ( file.isAbsolute() ) {
      return file;
    }
    else { // look in root
      String path = pageContext.getServletContext().getRealPath("/");
      return new File( path, fileName  );
    }
  }

}
