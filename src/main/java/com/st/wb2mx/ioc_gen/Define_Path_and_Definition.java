/*
 * Holds the XPath and the key and value attribute names that DefineExtractor uses. They are parsed
 * from a "#"-separated line, and defaults fill any missing trailing part.
 */
package com.st.wb2mx.ioc_gen;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Define_Path_and_Definition {
    private  static final String DEFAULT_XPATH = "/*/defines/define";
    private  static final String DEFAULT_KEY_NAME = "key";
    private  static final String DEFAULT_VALUE_NAME = "value";

    private String xPath;
    private String keyAttribute;
    private String valueAttribute;


    public String getxPath() {
        return xPath;
    }


    public String getKeyAttribute() {
        return keyAttribute;
    }


    public String getValueAttribute() {
        return valueAttribute;
    }

    /**
     * Takes its values from fromDefination("") and so from the three defaults.
     */
    public Define_Path_and_Definition(){
        Define_Path_and_Definition _default = fromDefinition("");
        this.xPath = _default.getxPath();
        this.keyAttribute = _default.getKeyAttribute();
        this.valueAttribute = _default.getValueAttribute();
    }
    public Define_Path_and_Definition(String xPath, String keyAttribute, String valueAttribute){
        this.xPath = xPath;
        this.keyAttribute = keyAttribute;
        this.valueAttribute = valueAttribute;
    }

    /**
     * Only the first line of the file is read. A missing file gives the defaults, and so does an
     * empty file, since readLine returns null.
     */
    public static Define_Path_and_Definition fromFile(String file_exprs) {
        try (FileReader fileReader = new FileReader(file_exprs);
             BufferedReader br = new BufferedReader(fileReader)) {


            return fromDefinition(br.readLine());
        } catch (IOException e) {
            return fromDefinition("");
        }
    }


    /**
     * For example, "//a#name" gives XPath "//a", key "name" and the default value "value". Parts
     * after the third are ignored.
     */
    public static Define_Path_and_Definition fromDefinition(String strDefinition){
        String [] defaultDefinition = new String[]{ DEFAULT_XPATH, DEFAULT_KEY_NAME, DEFAULT_VALUE_NAME };

        String [] definition = strDefinition == null || strDefinition.isEmpty() ?  defaultDefinition : strDefinition.split("#");

        switch(definition.length){
            // Reached when the string holds only separators: "##".split("#") drops trailing empty
            // strings and yields length 0.
            case 0: return new Define_Path_and_Definition(defaultDefinition[0],defaultDefinition[1], defaultDefinition[2]);
            case 1: return new Define_Path_and_Definition(definition[0], defaultDefinition[1], defaultDefinition[2]);
            case 2: return new Define_Path_and_Definition(definition[0], definition[1], defaultDefinition[2]);
            default:return new Define_Path_and_Definition(definition[0], definition[1], definition[2]);
        }
    }

}
