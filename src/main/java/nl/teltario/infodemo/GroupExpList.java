/*
 * Holds one expandable-list group, made of a header string and its child rows, each a map from
 * field name to value. The children list starts empty and can be replaced wholesale.
 */
package nl.teltario.infodemo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupExpList {

    public String header;
    public List<HashMap<String, String>> children = new ArrayList<HashMap<String, String>>();

    public GroupExpList(String header) {
        this.header = header;
    } 
    
    public void setHeader(String header) {
        this.header = header;
    } 
    
    public void setChildren(ArrayList<HashMap<String, String>> children) {
    	this.children = children;
    }

}
