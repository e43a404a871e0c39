package com.cj.ftag;

import java.io.File;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
   * Delete a file.
   */
public class deleteFile extends TagSupport {
  
  /** 
   * The file that should be removed.
   */
    private String source = null;

    /**
     * Creates a new deleteFile instance
     */
    public deleteFile() {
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
     * remove the file.
     *
     * @exception JspException will not be thrown.
     * @see TagSupport#doEndTag
     * @return EVAL_PAGE
     */
    @Override
    public int doEndTag() throws JspException {
        try {
          // delete removes a file or an empty directory. A missing path, a non-empty directory or
          // a null source changes nothing and raises no error.
          lookupFile(source).delete();
        } catch(Exception e) {
          // ignore
        }

        // Always reached, since every failure above is swallowed.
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

	return new File(pageContext.getServletContext().getRealPath("/"), filename);  
    }

}
