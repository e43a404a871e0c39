package com.cj.ftag;

import java.io.File;
import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

   /**
   * Returns true when the given source is unknown or a directory.
   * false will be returned only when source is a normal file.
   */
  
public class isNotFile extends BodyTagSupport {

    /** 
     * The file that should be checked.
     */
    private String source = null;
    
    /**
     * The key that is used to set the answer in the page.
     */
    private String id = null;

    /**
     * Used only between doStartTag and doEndTag, and cleared by dropData.
     */
    private File f = null;

    /**
     * Kept as a field because doEndTag reports the answer computed in doStartTag.
     */
    private boolean ans = false;

    /**
     * Creates a new isNotFile instance
     */
    public isNotFile() {
      super();
    }
    
    //----- access methods -----

  /**
    * Sets the source, a local file
    *
    * @param source a not null String. Relative names are resolved
    * against the servlet context root.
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
     * Sets the id key, the result of isNotFile will
     * be stored in the page under that key.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * get the id key (if any)
     */
    public String getId() {
        return id;
    }
    
    /**
     * start the tag and evaluate body when isNotFile is true
     *
     * @exception JspException will not be thrown.
     * @see BodyTagSupport#doStartTag
     * @return EVAL_BODY_BUFFERED or SKIP_BODY
     */
    @Override
    public int doStartTag() throws JspException {
	f = lookupFile(source);
        if(f == null) {
           ans = true;
           return EVAL_BODY_BUFFERED;
        }

        // True for a missing path or a directory, false only for a plain file. For example, a
        // nonexistent "x.txt" gives true.
        ans = !f.isFile();

	// The body is evaluated only when the answer is true.
	return ans ? EVAL_BODY_BUFFERED : SKIP_BODY;
    }


    /**
     * writes the evaluated body to the enclosing output
     */
    @Override
    public int doAfterBody() throws JspException {
        try {
          // Returning SKIP_BODY after one write means the body is output at most once.
          getBodyContent().writeOut(getPreviousOut());
          return SKIP_BODY;
        } catch (Exception e) {
          throw new JspException("isNotFile: could not write body " + e.toString());
        }
    }

    /**
     * finish by putting the result into the page scope if so requested,
     * otherwise writing it to the output.
     *
     * @exception JspException will not be thrown.
     * @see TagSupport#doEndTag
     * @return EVAL_PAGE
     */
      @Override
      public int doEndTag() throws JspException {

	  if(id != null) {
	    // Stored in page scope as a Boolean object under the given id.
	    pageContext.setAttribute(id, new Boolean(ans), PageContext.PAGE_SCOPE);
	  } else {
	    try {
	      // Without an id the answer is written even after the body was output. A missing path
	      // therefore gives the body followed by "true".
	      pageContext.getOut().write(ans ? "true" : "false");
	    } catch (IOException e) {
	      // what can we do anyway ?
	    } 
	  }

	dropData();
        return EVAL_PAGE;
      }

  private PageContext pageContext;

  /**
   * of the interface to the container.
   * @see BodyTagSupport#setPageContext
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
        id = null;
        f = null;
        // Reset so a reused handler starts from false.
        ans = false;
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
