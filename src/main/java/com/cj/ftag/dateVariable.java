package com.cj.ftag;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * dateVariable defines the page variable name.
 */
public class dateVariable extends TagExtraInfo {

  public dateVariable() {}

  /**
   * Declares the page variable named by the "id" attribute (if any),
   * a java.util.Date, or a java.lang.String when a "format" attribute is given.
   */
  @Override
  public VariableInfo[] getVariableInfo(TagData data) {
    String parameterId = data.getAttributeString("id");
    if (parameterId == null)
      return null;

    String classname = "java.util.Date";
    // With a format the stored value is the formatted String, so the declared type follows that
    // attribute.
    if(data.getAttributeString("format") != null)
      classname = "java.lang.String";
    
    // With AT_END the variable exists only after the closing tag, matching a value set in
    // doEndTag.
    VariableInfo vi = new VariableInfo(parameterId, classname,
				     true, VariableInfo.AT_END);
    VariableInfo []vars = { vi };
    
    return vars;
  }
}
