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

/**
 * copyFile is a tag to copy a file to a new destination
 * given the source and target names. So, the name of a file
 * is specified and a target file or directory must be given.
 * The source will be copied to the target.
 */
public class copyFile extends TagSupport {
    
    private static final int BUFFER=4096;
  
    /** 
     * The file that should be copied.
     */
    private String source = null;

    /** 
     * the target file that should be written.
     */
    private String target = null;

    /**
     * Creates a new copyFile instance
     */
    public copyFile() {
      super();
    }

    //----- access methods -----

    /**
     * Sets the source, a local file
     *
     * @param source a not null String
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * get the source, as was set before.
     *
     * @return a not null string
     */
    public String getSource() {
	return source;
    }

    /**
     * Sets the target, a local file or directory
     *
     * @param target a not null String
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * get the target, as was set before.
     *
     * @return a not null string
     */
    public String getTarget() {
	return target;
    }

    /**
     * copy the file
     *
     * @exception JspException when the file cannot be copied.
     * @see TagSupport#doEndTag
     * @return EVAL_PAGE
     */
    @Override
    public int doEndTag() throws JspException {
      String separator = System.getProperty("file.separator");
      String source = this.source;
      String target = this.target;
    
      byte[] data = new byte[BUFFER];

      try {
        // When the target is an existing directory, the source's file name is appended. For
        // example, target "out" and source "in/a.txt" give "out" + separator + "a.txt".
        if(lookupFile(this.target).isDirectory()) {
          if(!target.endsWith(separator))
            target += separator;
          target += getName(source);
        }

        // FileOutputStream truncates the target when it is opened, so copying a file onto itself
        // would empty it before any byte is read. Canonical paths also match different spellings
        // of the same file.
        if(lookupFile(source).getCanonicalFile().equals(lookupFile(target).getCanonicalFile()))
          throw new IOException(source + " is its own target");
        FileInputStream  fis = new FileInputStream(lookupFile(source));
        // An existing target file is overwritten. A missing parent directory makes this throw.
        FileOutputStream fos = new FileOutputStream(lookupFile(target));

        BufferedInputStream  bfis = new BufferedInputStream(fis);
        BufferedOutputStream bfos = new BufferedOutputStream(fos);

        int read;
        // read returns -1 at end of file, which ends the loop.
        while((read = bfis.read(data,0,BUFFER))>0) {
          bfos.write(data,0,read);
        }

        // Closing the buffered output stream flushes its last partial buffer. Closing fis and fos
        // again afterwards has no further effect.
        bfis.close();
        bfos.close();
        fis.close();
        fos.close();
      } catch(Exception e) {
        // On failure dropData is not reached, so source and target stay set until release.
        throw new JspException("Could not copy file " + source, e);
      }

      dropData();
      return EVAL_PAGE;
    }

  /**
   * Set by the container. lookupFile needs it to resolve relative names.
   */
  private PageContext pageContext;

  /**
   * of the interface to the container.
   * @see TagSupport#setPageContext
   */
  @Override
  public void setPageContext(PageContext pageContext) {
      this.pageContext = pageContext;
  }

  /**
   * returns the name of the source, stripped from slashes or backslashes
   */
  private String getName(String fullName) {
    int i;

    // Forward slash is tried first, so "a/b\c" gives "b\c" and "a\b/c" gives "c".
    if((i = fullName.lastIndexOf("/")) >= 0)
      return fullName.substring(i+1);

    if((i = fullName.lastIndexOf("\\")) >= 0)
      return fullName.substring(i+1);

    return fullName;
  }


    /**
     * Calls parent method, and nulls all resources used by tag
     *
     * @see Tag#release
     */
    @Override
    public void release() {
        dropData();
    }

    /**
     * drop all data from instance variables
     */
    private void dropData() {
        source = null;
        target = null;
        super.release();
    }

    /**
     * return a File instance from the abstract or relative path name.
     * If the fileName is an absolute path name it is used to find the file.
     * In case of a relative path name the url of the servlet roots is used as the
     * parent.
     *
     * @param filename a String
     * @return a File instance, it physically might not exist
     */
    private File lookupFile(String filename) {
	File file = new File(filename);

	if(file.isAbsolute()) return file;

	// Relative names are joined to the real file system path of the web application root.
	return new File(pageContext.getServletContext().getRealPath("/"), filename);  
    }

}
