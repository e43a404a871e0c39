package com.cj.ftag;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

 /**
   * lastModified returns the date of the last modification of the file.
   *
   * Internally it uses the <code>java.text.SimpleDateFormat</code> class
   * to format the date (milliseconds since January 1, 1970).
   * The format of the date string is specified using the <code>format</code>
   * attribute. If no format is specified, the resulting string is the same
   * as would be produced by the <code>java.util.Date.toString</code> method.
   */

public class lastModified extends TagSupport {

    /** 
     * The file that should be checked.
     */
    private String source = null;
    
    /**
     * The key that is used to set the answer in the page.
     */
    private String id = null;
    
    /**
     * The format for lastModifed
     */
    private String format = null;

    /**
     * Creates a new lastModified instance
     */
    public lastModified() {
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
     * Sets the id key, the modification date will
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
     * Sets the format key, the value of the format attribute will
     * determine the format of the date.
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * get the format key (if any)
     */
    public String getFormat() {
        return format;
    }
    
    /**
     * write the result into the requested output.
     *
     * @exception JspException when the file cannot be found or read,
     * or the result cannot be written.
     * @see TagSupport#doEndTag
     * @return EVAL_PAGE
     */
      @Override
      public int doEndTag() throws JspException {
	File file = lookupFile(source);

	if(file == null)
	    throw new JspException("Could not find object " + source);

	// A path that is neither file nor directory is rejected here, before lastModified is asked.
	if(!file.isFile() && !file.isDirectory())
	    throw new JspException("Could not find object " + source);

	// An unreadable file is rejected even though its time could still be read.
	if(!file.canRead())
	    throw new JspException("Could not read " + source);

	long ms = file.lastModified();

	// lastModified reports 0 when the time cannot be obtained. A file dated exactly at the epoch
	// is therefore also rejected.
	if(ms == 0L)
	    throw new JspException("Could not read " + source);

	Date date = new Date(ms);

        if(id != null) {
          if(format != null) {
            // Any exception from building the formatter or formatting is not caught on this path.
            SimpleDateFormat df = new SimpleDateFormat(format);
            // With a format the attribute is a String. Without one it is the Date object itself.
            pageContext.setAttribute(id,df.format(date),PageContext.PAGE_SCOPE);
          } else {
            pageContext.setAttribute(id, date, PageContext.PAGE_SCOPE);
          } 
        } else {
          try {
            String s = null;
            if(format == null) {
               // Gives the same text as Date.toString, in the default time zone.
               s = "" + date;
            } else {
              SimpleDateFormat df = new SimpleDateFormat(format);
              s = df.format(date);
            }
            pageContext.getOut().write(s);
          } catch (Exception e) {
            // Only the exception's text is kept in the message. The cause is not attached.
            throw new JspException(e.toString());
          } 
        }

        // Not reached when an exception is thrown, so the attributes stay set until release.
        dropData();
        return EVAL_PAGE;
      }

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
        id = null;
        format = null;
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
