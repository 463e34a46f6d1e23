package pr.configList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 *	This class reads and writes a list of config options to a file.
 *	It is designed to be very simple to use - strings are used for all
 *	entries.
 *
 */
public class ConfigList implements Cloneable{

	/**
	 * Holds ConfigItem entries in file order. Names may repeat, and lookups compare names ignoring
	 * case.
	 */
	private Vector cList;

	/**
	 * Constructs an empty configuration list
	 */
	public ConfigList(){
		cList = new Vector();
	}

	/**
	 * Constructs and returns a copy of this list. Simply instantiates a blank ConfigList
	 * and fills it with copies of the items in the original list (the clone())
	 */
	public ConfigList copy(){
		ConfigList theClone = null;
		try{
			// Both ConfigList and ConfigItem implement Cloneable, so the catch is not expected to
			// run.
			theClone = (ConfigList)this.clone();
		}catch(CloneNotSupportedException e){
		}
		return theClone;
	}

	public Object clone() throws CloneNotSupportedException{
		ConfigList theClone;
		theClone = (ConfigList)super.clone();
		// restore the vector The super() call only
		// copied the reference, so if we don't do this we will obsolutely
		// destroy the original list
		theClone.cList = new Vector();
		// ensure that the whole list is removed from the reference in the copy
		// and that the cloned items do not modify the original items in any
		// way
		ConfigItem curItem;
		// Each item is cloned, so setValue on the copy never changes an item in the original.
		for(int i=0;i<cList.size();i++){
			curItem = (ConfigItem)cList.elementAt(i);
			theClone.cList.addElement(curItem.clone());
		}
		return theClone;
	}

	/**
	 * Reads and attempts to parse the boolean value of the specified item. Note
	 * that expressions other than "true" or "false" will simply return the specified
	 * default value (for example "T" or "0" will return the default, as will any
	 * item not in the list
	 *
	 * @param heading The name of the boolean value to retrieve
	 * @param defaultVal The default boolean value to be used if heading is not found
	 * or has a string value other than "true" or "false"
	 *
	 * @return The parsed value of the item or defaultVal if the item could not be parsed
	 */
	public boolean getBooleanValue(String heading,boolean defaultVal){
		String theValue = getValue(heading);
		if(theValue == null){
			return defaultVal;
		}else{
			// The value is trimmed and lowercased first, so " TRUE " reads as true.
			if(theValue.trim().toLowerCase().equals("true")){
				return true;
			}else if(theValue.trim().toLowerCase().equals("false")){
				return false;
			}else{
				return defaultVal;
			}
		}
	}

	/**
	 * Adds a new boolean option to the list - if the option exists it is updated. If the item
	 * does not exist it is added. The boolean value maps to one of two strings "true" or "false",
	 * independent of the string originally written in the file.
	 */
	public void setBooleanValue(String heading, boolean value){
		if(value == true){
			setValue(heading,"true");
		}else{
			setValue(heading,"false");
		}
	}

	/**
	 * Retrieves the value of the named item as an integer. If the item is not in the list or if
	 * it cannot be parsed correctly the specified default value is returned.
	 *
	 * @param heading The name of the item to retrieve
	 * @param defaultValue The default value to use if heading could not be parsed or found in the list
	 *
	 * @return The parsed int value of heading or defaultValue
	 */
	public int getIntValue(String heading,int defaultValue){
		String theValue = getValue(heading);
		int numValue;
		try{
			// Integer.valueOf also throws NumberFormatException for null, so a missing item yields
			// the default. Unlike booleans, nothing is trimmed: "12" gives 12, but " 12" gives
			// defaultValue.
			numValue = Integer.valueOf(theValue).intValue();
		}catch(NumberFormatException e){
			numValue = defaultValue;
		}
		return numValue;
	}

	/**
	 * Retrieves a string value from the list by searching for the last occurrence
	 * of value stored under heading. If the item is not found NULL is returned.
	 *
	 * @param heading The name of the item to search for
	 * @return The string representation stored in the list or NULL if not found
	 */
	public String getValue(String heading){
		String theValue = null;
		ConfigItem tItem;
		// The whole list is scanned and later matches overwrite earlier ones, so the last
		// occurrence wins. This happens, for example, after readFile appends a second file.
		for(int i=0;i<cList.size();i++){
			tItem = (ConfigItem)cList.elementAt(i);

			if(tItem.getName().equalsIgnoreCase(heading)){
				theValue = tItem.getStringValue();
			}
		}
		return theValue;
	}

	/**
	 * Overrides the NULL return value when the item is not found in the list
	 *
	 * @param heading name of the item to get
	 * @param defaultValue The returned value when item is not found or was NULL in the first place
	 *
	 * @see #getValue
	 */
	public String getValue(String heading,String defaultValue){
		String ts = getValue(heading);
		if(ts == null){
			return defaultValue;
		}else{
			return ts;
		}
	}

	/**
	 * Sets the value of a item in the list. If the item already exists it is updated
	 * otherwise it is added. If the list contains more than one occurrence of the
	 * same item name all of them are updated.
	 *
	 * @param heading The name (or key) of the item you wish to update
	 * @param newVal The new string representation of the item to set
	 */
	public void setValue(String heading, String newVal){
		ConfigItem tItem;
		boolean set = false;
		for(int i=0;i<cList.size();i++){
			tItem = (ConfigItem)cList.elementAt(i);
			// Every case-insensitive match is updated and keeps its stored spelling, so duplicates
			// stay consistent with getValue's last-wins rule.
			if(tItem.getName().equalsIgnoreCase(heading)){
				tItem.setStringValue(newVal);
				set = true;
			}
		}

		// handle the case where the item in question is not in the list and so
		// does not need to be a replace option
		if(set == false){
			// A new item keeps the caller's spelling of heading.
			ConfigItem newItem = new ConfigItem(heading,newVal);
			cList.addElement(newItem);
			set = true;
		}

	}

	/**
	 * Sets the value of a item in the list. If the item already exists it is updated
	 * otherwise it is added. If the list contains more than one occurrence of the
	 * same item name all of them are updated.
	 *
	 * @param heading The name of the item you wish to update
	 * @param newVal The new integer value of heading
	 */
	public void setIntValue(String heading,int newVal){
		setValue(heading,String.valueOf(newVal));
	}

	/**
	 * Writes the current list into the specified file name. Performs no buffering - so should be more
	 * efficient to buffer outside the object and call once, rather than the other way around. Uses
	 * UTF8 encoding. If the UTF8 encoding fails the default getBytes() method is used.
	 * <p>
	 * Any names of items or their values which contain "\r\n" sequences will obviously cause problems if
	 * they are read back from a file by a ConfigList!
	 *
	 * @param fName The file to write
	 */
	public void writeFile(String fName) throws ConfigFileIOException{
		ConfigItem tItem;
		File theFile = new File(fName);
		try{
			// Overwrites any existing file. Each item is written as a name line followed by a
			// value line, each ended by CRLF, which is the pairing readFile expects.
			FileOutputStream outFile = new FileOutputStream(theFile);

			try{
				for(int i=0;i<cList.size();i++){
					tItem = (ConfigItem)cList.elementAt(i);

					outFile.write(stringToBytes(tItem.getName()));
					outFile.write(stringToBytes("\r\n"));
					// A null value is written as an empty value line, which keeps the pairing.
					if(tItem.getStringValue() != null){
						outFile.write(stringToBytes(tItem.getStringValue()));
					}
					outFile.write(stringToBytes("\r\n"));
				}
			}finally{
				outFile.close();
			}
		}catch(IOException e){
			ConfigFileIOException e1;
			e1 = new ConfigFileIOException("ConfigList.writeFile() - IO Exception");
			throw(e1);
		}
	}

	/**
	 * Converts a String -> byte[] (UTF8). If UTF8 unsupported the system default
	 * encoding is used
	 */
	private byte[] stringToBytes(String in){
		byte[] b;
		try{
			// "UTF8" is Java's name for the UTF-8 charset.
			b = in.getBytes("UTF8");
		}catch(UnsupportedEncodingException e){
			b = in.getBytes();
		}
		return b;
	}

	/**
	 * Reads the named file into the list. The items in the file are appended
	 * to any items already in the list.
	 *
	 * @param fName The file to read
	 */
	public void readFile(String fName) throws ConfigFileNotFoundException,ConfigFileIOException{

		File fFile = new File(fName);
		try{
			// Read as UTF-8, the encoding writeFile writes.
			Reader myReader = new InputStreamReader(new FileInputStream(fFile), StandardCharsets.UTF_8);
			LineNumberReader configFile = new LineNumberReader(myReader);

			try{
				// Seeded non-null so the loop body runs at least once.
				String curLine = "*";
				while(curLine != null){
					curLine = configFile.readLine();
					if(curLine != null){
						String tHeading = curLine;
						// The line after a name is its value. With an odd number of lines, the
						// last name gets a null value. readLine strips line endings, so CRLF and
						// LF files read the same.
						curLine = configFile.readLine();
						ConfigItem tempItem = new ConfigItem(tHeading,curLine);
						// Items are appended, never merged, so reading the same file twice doubles
						// every entry.
						cList.addElement(tempItem);
					}
				}
			configFile.close();
			}catch(IOException e){
				ConfigFileIOException e1;
				e1 = new ConfigFileIOException("ConfigList.readFile - IO Exception");
				throw(e1);
			}
		}catch(FileNotFoundException e){
			ConfigFileNotFoundException e1;
			e1 = new ConfigFileNotFoundException("ConfigList.readFile() - file not found");
			throw(e1);
		}
	}

	/**
	 * Returns a array with Strings representing each key. The number of keys returned should
	 * match the number of items in the list, but duplicates are possible if the list has
	 * duplicate keys.
	 *
	 * @return An array of all keys - ordered to match the order in the vector
	 */
	public String[] getKeys(){
		// One entry per item, in list order. A repeated name appears as many times as it is
		// stored.
		String[] keys = new String[cList.size()];
		ConfigItem tItem;

		for(int i=0;i<cList.size();i++){
			tItem = (ConfigItem)cList.elementAt(i);
			keys[i] = tItem.getName();
		}
		return keys;
	}
}
