/*
 * A body tag handler that writes text to a file named by source, resolved against the web
 * application's root when relative. The contents attribute and then the evaluated body are
 * written, replacing the file unless append is true, in the given encoding or the platform
 * default. When serialized is true, writes to the same source string from any handler instance
 * take turns on a shared lock object. All attributes are reset after each use.
 */
package com.cj.ftag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class writeFile extends BodyTagSupport {


  private String source = null;
  private String append = null;
  private String serialized = null;
  private String contents = null;
  private String sBody = null;
  private String encoding = null;
  private PageContext pageContext;

  /**
   * Lock objects keyed by the source path as written, shared by all handler instances and never
   * removed; "a.txt" and an absolute spelling of the same file get separate locks.
   */
  private static Hashtable locks = new Hashtable();

  public writeFile () {
  }

  public void setEncoding( String value ) {
    this.encoding = value;
  }
  public String getEncoding () {
    return encoding;
  }

  public void setSource( String value ) {
    source = value;
  }

  public String getSource () {
    return source;
  }

  public void setAppend( String value ) {
    append = value;
  }

  public String getAppend () {
    return append;
  }

  public void setContents( String value ) {
    contents = value;
  }

  public String getContents () {
    return contents;
  }

  public void setSerialized( String value ) {
    serialized = value;
  }

  public String getSerialized () {
    return serialized;
  }


  /**
   * Called after body has been evaluated
   */
  public int doAfterBody () throws JspException
  {
    BodyContent outBody = getBodyContent ();
    // Captures the evaluated body as a string and clears the buffer so it goes to the file rather
    // than the page; returning SKIP_BODY evaluates the body only once.
    if (outBody != null){sBody = outBody.getString ();  outBody.clearBody (); }
    return SKIP_BODY;
  }


  public int doEndTag() throws JspException {
    boolean doAppend = getBoolean( append );
    boolean doLock = getBoolean( serialized );

    if ( doLock ){
      if ( locks.get( source ) == null ){
        // putIfAbsent keeps the first object if two requests pass the null check at once, so both
        // then synchronize on the same lock.
        locks.putIfAbsent( source, new Object() );
      }
    }

    if ( doLock ){
      synchronized ( locks.get( source ) ) {
        saveFile( source, doAppend, contents, sBody );
      }
    }else{
      saveFile( source, doAppend, contents, sBody );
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
    contents = null;
    append = null;
    serialized = null;
    encoding = null;
    sBody = null;
    super.release();
  }

  private byte[] getBytes(String inString, String encoding) throws UnsupportedEncodingException {
    if ( encoding == null) return inString.getBytes();
    return inString.getBytes( encoding );
  }

  private void saveFile( String source, boolean doAppend, String contents,
              String body ) throws JspException {
    try {
      FileOutputStream out = new FileOutputStream(
           lookupFile( source ),
             doAppend);
      // Without an encoding, text is converted with the platform default charset and empty byte
      // arrays are skipped; with one, an OutputStreamWriter does the conversion.
      if ( encoding == null ){
        if ( contents != null ) {
          byte [] outbytes = getBytes( contents, encoding );
          if ( outbytes.length > 0 ) out.write( outbytes, 0, outbytes.length );
        }
        if ( body != null ) {
          byte [] outbytes = getBytes( body, encoding );
          if ( outbytes.length > 0 ) out.write( outbytes, 0, outbytes.length );
        }
        out.close();
      }else{
        OutputStreamWriter osw = new OutputStreamWriter( out, encoding );
        if ( contents != null ) osw.write( contents );
        if ( body != null ) osw.write( body );
        osw.close();
        out.close();
      }
    }catch( Exception ex ){
      throw new JspException( "Could not write file " + source, ex );
    }
  }

  private boolean getBoolean( String inString ){
    if (inString == null) return false;
    inString = inString.toUpperCase();
    // Matching is case-insensitive after upper-casing: "Yes" and "y" give true, while null, "on"
    // or "false" give false.
    if ( inString.equals("1") ) return true;
    if ( inString.equals("TRUE") ) return true;
    if ( inString.equals("YES") ) return true;
    if ( inString.equals("Y") ) return true;
    return false;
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
