package com.cj.ftag;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * longVariable defines the page variable name.
 */
public class longVariable extends TagExtraInfo {

  public longVariable() {}

  /**
   * Declares the page variable named by the "id" attribute (if any)
   * as a java.lang.Long available at the end of the tag.
   */
  @Override
  public VariableInfo[] getVariableInfo(TagData data) {
    // Without an id no scripting variable is declared.
    String parameterId = data.getAttributeString("id");
    if (parameterId == null)
      return null;
    
    // With AT_END the variable exists only after the closing tag, which fits a value set in
    // doEndTag.
    VariableInfo vi = new VariableInfo(parameterId,
				       "java.lang.Long",
				       true, VariableInfo.AT_END);
    VariableInfo []vars = { vi };
    
    return vars;
  }
}
