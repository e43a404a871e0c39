package com.cj.ftag;

import java.io.File;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
   * createDirectory is a tag to create a directory. The directory
   * will be created incrementally. This means that all components of
   * the filename given in the source will be created from left to right.
   */
public class createDirectory extends TagSupport {
  
  /** 
   * The directory that should be created.
   */
  private String source = null;
  
  /**
   * Creates a new createDirectory instance
   */
  public createDirectory() {
    super();
  }
  
  //----- access methods -----
  
  /**
   * Sets the source, a local filename. Relative names are resolved
   * against the servlet context root.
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
   * create the directory and all its missing parents.
   *
   * @exception JspException when a directory could not be created.
   * @see TagSupport#doEndTag
   * @return EVAL_PAGE
   */
  @Override
  public int doEndTag() throws JspException {
    String separator = System.getProperty("file.separator");
    String pathname = source;
    
    // Both slash kinds are delimiters, so "a\b/c" gives "a", "b", "c". Repeated separators produce
    // no empty tokens.
    StringTokenizer st = new StringTokenizer(source, "/\\");
    
    if(st.hasMoreTokens()) {
	pathname = st.nextToken();
	
	// The tokenizer drops a leading forward slash, and it is restored here to keep the path
	// absolute. A leading backslash is not restored.
	if(source.startsWith("/"))
	    pathname = "/" + pathname;
	
	// Each prefix ends with the platform separator. For example, "a/b/c" builds "a/", then "a/b/",
	// then "a/b/c/" where the separator is "/".
	pathname += separator;
	
	try {
	    File file = lookupFile(pathname);
	    // An existing directory is accepted. mkdir creates one level only, which is why parents
	    // are built from left to right.
	    if(file.isDirectory())
		;                     // do nothing
	    else if(!file.mkdir())
		throw new JspException("could not create directory " + pathname);
	} catch (Exception e) {
	    // This also catches the JspException thrown just above and replaces it with one carrying
	    // the same message.
	    throw new JspException("could not create directory " + pathname);
	}
	
	while(st.hasMoreTokens()) {
	    String filename = st.nextToken();
	    pathname += filename;
	    pathname += separator;
	    
	    try {
		File file = lookupFile(pathname);
		if(file.isDirectory())
		    ;                   // do nothing
		else if(!file.mkdir())
		    throw new JspException("could not create directory " + pathname);
	    } catch (Exception e) {
		throw new JspException("could not create directory " + pathname);
	    }
	}
	
    } else {
	// Reached when the source holds no name characters, as with "" or "/". mkdir then fails on an
	// existing path, and that failure is reported.
	try {
	    if(!lookupFile(source).mkdir())
		throw new JspException("could not create directory " + source);
	} catch (Exception e) {
	    throw new JspException("could not create directory " + source);
	}
    }
    
    // Not reached on failure, so source stays set until release.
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
