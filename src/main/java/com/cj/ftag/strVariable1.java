/*
 * Declares a new String scripting variable named by the tag's id attribute and available after the
 * end tag; without an id attribute no variable is declared.
 */
package com.cj.ftag;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class strVariable1 extends TagExtraInfo {

  public strVariable1() {
  }

  public VariableInfo [] getVariableInfo( TagData data) {


    String varName = data.getAttributeString("id");
    if ( varName == null ) return null;

    VariableInfo outVar = new VariableInfo( varName,
          "java.lang.String", true,
                    VariableInfo.AT_END );


    return new VariableInfo[]{outVar};
  }


  }
