package com.cj.ftag;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * ForEachLineTag implements basic methods as found at TagSupport.
 *
 * <p>This File iteration tag reads a text file line by line and emits every line of text 
 * to the selected body tag.
 * The content of each line will be accessible by using the EL expression <code>${line}</code> 
 * The tag will iterate over each line in the text file.
 */
public class ForEachLineTag extends BodyTagSupport {
   
    /** 
     * The file that should be read.
     */
    private String source = null;
    
    /**
     * Holds the line most recently read. It becomes null once the end of the file is reached.
     */
    private String line;
    
    private static final String LINE = "line";
    
    /**
     * The reader chain stays open from doStartTag through every doAfterBody. It is closed at end
     * of file or by dropData.
     */
    private FileInputStream fis;
    private InputStreamReader ir;
    private BufferedReader dis;
    
    /**
     * Creates a new ForEachLineTag instance
     */
    public ForEachLineTag() {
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
	return this.source;
     }
    
    //----- Loop methods ------
    
    /**
     * Tag startup, opens the file and reads the first line.
     *
     * @exception JspException when the file cannot be opened or read.
     * @see TagSupport#doStartTag
     * @return SKIP_BODY or EVAL_BODY_BUFFERED
     */
    @Override
    public int doStartTag() throws JspException {
	
	fis = null;
	ir = null;
	dis = null;
	
	try {
	    fis = new FileInputStream(lookupFile(source));
	    // Decodes with the platform default charset.
	    ir = new InputStreamReader(fis);
	    dis = new BufferedReader(ir);
	    
	    // The first line is read before the body runs, so an empty file skips the body entirely
	    // and leaves "line" unset.
	    if((this.line = dis.readLine()) == null) {
		fis.close();
		ir.close();
		dis.close();
		return SKIP_BODY;
	    }
	    // Stored in page scope so ${line} resolves in the body. Each pass overwrites it.
	    pageContext.setAttribute(LINE, line, PageContext.PAGE_SCOPE);
		  
	    return EVAL_BODY_BUFFERED;
	    
	} catch (Exception e) {
	    // Any failure, including a missing file or a null source, is reported with the source name
	    // only. The cause is not attached.
	    throw new JspException("Could not open file " + source);
	}
    }
    
    /**
     * Prepare the next iterations, and if finished returns SKIP_BODY
     *
     *
     * @exception JspException when the file cannot be read or the body cannot be written.
     * @see TagSupport#doAfterBody
     * @return EVAL_BODY_AGAIN or SKIP_BODY
     */
     @Override
     public int  doAfterBody() throws JspException {
	 
	 try {
	     // Runs after each body pass. After the loop the attribute still holds the last line read.
	     this.line = dis.readLine();
	     
	     if(line == null) {
		 fis.close();
		 ir.close();
		 dis.close();
		 // The body content is not cleared between passes, so it collects the output of every
		 // line. It is written to the enclosing writer once, here, after the last line. A
		 // three-line file gives all three passes at this point.
		 this.bodyContent.writeOut(this.bodyContent.getEnclosingWriter());
		 return SKIP_BODY;
	     }
	     
	     pageContext.setAttribute(LINE, line, PageContext.PAGE_SCOPE);
	     return EVAL_BODY_AGAIN;
	     
	 } catch (Exception e) {
	     throw new JspException(e.getMessage());
	 }
     }
     
     /**
     * Ends iterating by returning EVAL_PAGE
     *
     * @exception JspException will not be thrown.
     * @see Tag#doEndTag
     * @return EVAL_PAGE
     */
      @Override
      public int doEndTag() throws JspException {
	dropData();
        return EVAL_PAGE;
      }
      
      /**
       * Nulls all resources used by tag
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
	// Closing the BufferedReader also closes the wrapped reader and stream. Errors are ignored
	// because this also runs from release.
	try { if(dis != null) dis.close(); } catch (Exception e) {}
	fis = null;
	ir = null;
	dis = null;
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
