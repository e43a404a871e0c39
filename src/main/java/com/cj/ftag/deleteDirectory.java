package com.cj.ftag;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
   * Delete a directory.
   */
public class deleteDirectory extends TagSupport {
  
  /** 
   * The directory that should be removed.
   */
  private String source = null;
  
  /**
   * Creates a new deleteDirectory instance
   */
  public deleteDirectory() {
    super();
  }
  
  //----- access methods -----
  
  /**
   * Sets the source, a local directory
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
   * remove the directory.
   *
   * @exception JspException will not be thrown.
   * @see TagSupport#doEndTag
   * @return EVAL_PAGE
   */
  @Override
  public int doEndTag() throws JspException {
      String separator = System.getProperty("file.separator");
      String source = this.source;

      // With the separator appended, child paths are built as source + separator + separator +
      // name. java.io.File collapses the doubled separator.
      if(!source.endsWith(separator))
	  source += separator;
    
      // Every failure inside delDir is swallowed, so this always goes on to return EVAL_PAGE.
      delDir(source, separator);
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
	super.release();
    }


    /**
     * recursively deletes the given file or directory, ignoring failures.
     */
    private void delDir(String source, String separator) {
	try {

	    File file = lookupFile(source);

	    // A symbolic link is deleted as an entry of its own, and the contents of its target are
	    // never listed. list returns null for a plain file or an unreadable directory, which is
	    // then only deleted.
	    String[] dir = Files.isSymbolicLink(file.toPath()) ? null : file.list();

	    if(dir != null) {
		for(int i=0;i < dir.length; i++) {
		    if(!dir.equals(".") && !dir.equals(".."))
			delDir(source + separator + dir[i], separator);
		}
	    }
	    
	    // Children go first because File.delete removes only empty directories. A false result or
	    // an exception is ignored, so a partial removal is silent.
	    file.delete();
	} catch(Exception e) {
	    // ignore
	}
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
