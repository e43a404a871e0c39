package com.cj.ftag;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * readFile is a tag to read a text file.
 * The content of the text file is stored as a page variable when an id
 * is given, otherwise it is written to the output.
 */
public class readFileTag extends BodyTagSupport {
	
	/**
	 * The file that should be read.
	 */
	private String source = null;
	/** 
	 * The name the text will bind to
	 */
	private String id = null;
	
	/**
	 * Creates a new readFileTag instance
	 */
	public readFileTag() {
		super();
	}
	
	//----- access methods -----
	
	/**
	 * Sets the source, a local file.
	 *
	 * @param source a not null String. The content of this file will be
	 * mapped.
	 */
	public void setSource(String source) {
		this.source = source;
	}
	
	/**
	 * get the source, as was set before.
	 *
	 * @return a not null string.
	 */
	public String getSource() {
		return this.source;
	}
	
	/**
	 * Sets the name the text file will bind.
	 *
	 * @param id a not null String.
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Returns the name the text file will bind, null when not
	 * set.
	 *
	 * @return the id as specified or null when the text will be written to the output.
	 */
	public String getId() {
		return this.id;
	}
	
	/**
	 * Skips the body.
	 *
	 * @exception JspException will not be thrown.
	 */
	@Override
	public int doAfterBody() throws JspException {
		// The body is evaluated at most once. Its buffered content is never written, so it does
		// not appear in the page.
		return SKIP_BODY;
	}
	
	
	/**
	 * Read the file line by line.
	 *
	 * @exception JspException will not be thrown.
	 * @return EVAL_PAGE
	 */
	@Override
	public int doEndTag() throws JspException {
		StringBuffer sb = new StringBuffer("");
		FileInputStream fis;
		InputStreamReader ir;
		BufferedReader dis;
		
		// Any failure, including a missing file or a null source, leaves the text as read so far,
		// which is empty when the file cannot be opened.
		try {
			fis = new FileInputStream(lookupFile(source));
			// Decodes with the platform default charset.
			ir = new InputStreamReader(fis);
			dis = new BufferedReader(ir);
			
			String line;
			
			// readLine strips "\n", "\r\n" or "\r", and each line gets "\n" back. So "a\r\nb"
			// becomes "a\nb\n", and a file without a final line break gains one.
			while((line = dis.readLine()) != null)
				sb.append(line + "\n");
			
			dis.close();
			ir.close();
			fis.close();
		} catch (Exception e) {
			// file cannot be read, therefore the result will be empty.
		}
		
		if(id != null) {
			// The attribute is never null. It is the empty string for an unreadable file.
			pageContext.setAttribute(id, sb.toString(), PageContext.PAGE_SCOPE);
		} else {
			try {
				pageContext.getOut().write(sb.toString());
			} catch (Exception e) {
				// ignore
			}
		}
		
		// Always reached, since read and write errors are swallowed above.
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
		id = null;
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
