/*
 * A JSP tag handler that sets the last-modified time of a file or directory at the end tag. The
 * source path is resolved by lookupFile, either as given when absolute or under the web
 * application's root. The time comes from a setTime overload, or is the current time when none was
 * set. dropData then resets the attributes, so a reused handler starts empty.
 */
package com.cj.ftag;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class setLastModified extends TagSupport {


  private String source = null;
  /**
   * Milliseconds since the epoch; null means no time attribute was given, and doEndTag then uses
   * the current time.
   */
  private Long time = null;
  private PageContext pageContext;

  public setLastModified () {
  }

  public void setSource( String value ) {
    source = value;
  }

  public String getSource () {
    return source;
  }

  public void setTime ( long value ) {
    time = new Long(value);
  }

  public long getTime () {
    return time.longValue();
  }

  public void setTime ( Date value ) {
    time = new Long( value.getTime() );
  }

  public void setTime ( Calendar value ) {
    time = new Long( value.getTime().getTime() );
  }

  public int doEndTag() throws JspException {
    File fh = lookupFile( source );
    if ( null == fh ) throw new JspException( "Could not find object " + source );
    if ( ( fh.isFile() ) || ( fh.isDirectory() ) ) {
      // ok then
    } else throw new JspException( "Could not find object " + source );
    if ( null == time ) time = new Long( (new Date()).getTime() );
    // File.setLastModified signals failure by returning false, so that is turned into an exception
    // and, like any other error here, reported as a JspException.
    try{ if ( !fh.setLastModified( time ) ) throw new IOException( source ); }catch( Exception ex){
      throw new JspException( "Could not change file date " );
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
    time = null;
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
