/*
 * A JSP tag handler that recursively copies the contents of the source directory into target at
 * the end tag. copyDirectory walks each entry, creating matching subdirectories and recursing, and
 * hands regular files to copyFile, which streams them through a 4096-byte buffer. Relative paths
 * are resolved against the web application's root by lookupFile. Both attributes are cleared after
 * each use.
 */
package com.cj.ftag;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class xcopy extends TagSupport {

  private static final int BUFFER = 4096;

  private String source;
  private String target;

  private PageContext pageContext;

  public xcopy () {
    }


  public void setSource( String sValue ) {
    source = sValue;
  }

  public String getSource () {
    return source;
  }

  public void setTarget( String sValue ) {
    target = sValue;
  }

  public String getTarget () {
    return target;
  }


  public int doEndTag() throws JspException {
    String fileSep = System.getProperty("file.separator");
    copyDirectory( source, target, fileSep );
    dropData();
    return EVAL_PAGE;
  }

  private void copyDirectory( String source, String target, String fileSep ) throws JspException {
    File dir = lookupFile(source);
    // A source that is not a directory, or does not exist, copies nothing and raises no error.
    if ( !dir.isDirectory() ) return;
    String [] children = dir.list();
    // Separators are appended so children can be joined by plain concatenation: "docs" and "a.txt"
    // become "docs/a.txt" where the separator is a slash.
    if ( ! source.endsWith( fileSep )) source += fileSep;
    if ( ! target.endsWith( fileSep )) target += fileSep;

    for (int i=0; i<children.length; i++) {
      String newSrc = source + children[i];
      String newTgt = target + children[i];
      if ( lookupFile( newSrc ).isDirectory() ){
        File tDir = lookupFile( newTgt );
        // mkdir returns false when the directory already exists, so existing target subdirectories
        // are reused; the result is not checked.
        try{ tDir.mkdir(); }catch( Exception ex ){}
        copyDirectory( newSrc, newTgt, fileSep );
      }else{
        copyFile( newSrc, newTgt );
      }
    }

  }

	private void copyFile( String sSource, String sTarget ) throws JspException {
    byte data[] = new byte[BUFFER];
    int count;
    FileInputStream fis;
    FileOutputStream fos;
    try{
      // Comparing canonical paths refuses to copy a file onto itself, which would truncate the
      // source when the output stream opens.
      if ( lookupFile( sSource ).getCanonicalFile().equals( lookupFile( sTarget ).getCanonicalFile() ) )
        throw new IOException( sSource + " is its own target" );
      fis = new FileInputStream( lookupFile( sSource ) );
      fos = new FileOutputStream( lookupFile( sTarget ) );
      BufferedInputStream bfis = new BufferedInputStream(fis);
      BufferedOutputStream bfos = new BufferedOutputStream(fos);
      while ( (count = bfis.read(data, 0, BUFFER)) > 0 ){
        bfos.write(data, 0, count );
      }
      bfis.close();
      bfos.close();
      fis.close();
      fos.close();
    }catch(Exception ex){
      throw new JspException( "Could not copy file " + sSource, ex );
    }
	}

  /**
   * Set the page context
   *
   * @param pageContext The page context
   */
  public void setPageContext(PageContext pageContext) {
    this.pageContext = pageContext;
    }

  private String getName( String sElement ) {
    // Returns the part after the last slash, or else after the last backslash: "a/b\c" gives
    // "b\c", and "a\b" gives "b".
    int index = sElement.lastIndexOf("/");
    if (index >= 0) return sElement.substring(index + 1);
    index = sElement.lastIndexOf("\\");
    if (index >= 0) return sElement.substring(index + 1);
    return sElement;
  }

  public void release(){
    dropData();
  }

  private void dropData(){
    source = null;
    target = null;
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
