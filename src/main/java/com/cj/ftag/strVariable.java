/*
 * Declares to the JSP compiler a new String scripting variable named line, visible only inside the
 * body of the tag that uses this class.
 */
package com.cj.ftag;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class strVariable extends TagExtraInfo {

  public strVariable() {
  }

  public VariableInfo [] getVariableInfo( TagData data) {

    VariableInfo outVar
     =  new VariableInfo("line", "java.lang.String", true,
                                VariableInfo.NESTED);


    return   new VariableInfo[]{ outVar};

  }


  }
