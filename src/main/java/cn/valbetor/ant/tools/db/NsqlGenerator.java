/*
 * Holds one static generate method that takes no arguments and returns nothing.
 */
package cn.valbetor.ant.tools.db;

public class NsqlGenerator {
	
	public static void generate(){
		
	}
}
