package pr.configList;

/**
 * One name/value pair. The name never changes after construction; only the value can be replaced.
 */
class ConfigItem implements Cloneable{
	
	private String name;
	private String value;
	
	/**
	 * Name and value are stored exactly as given, without trimming.
	 */
	public ConfigItem(String itemName, String itemValue){
		name = itemName;
		value = itemValue;
	}
	
	/**
	 *   Returns the name of the item
	 */
	public String getName(){
		return name;
	}
	
	/**
	 *   Returns the string value stored in the item
	 */
	public String getStringValue(){
		return value;
	}
	
	/**
	 * Sets the item's value to the specified string
	 */
	public void setStringValue(String newValue){
		value = newValue;
	}
	/**
	 * ensures that each field of the new item is copied (with new strings to ensure the original
	 * strings cannot be modified outside of the original)
	 */
	public Object clone() throws CloneNotSupportedException{
		ConfigItem clonedItem = (ConfigItem)super.clone();
		clonedItem.name = new String(name);
		// A name read last from a file with an odd number of lines has a null value, which stays null.
		if(value != null){
			clonedItem.value = new String(value);
		}
		return clonedItem;
	}
}
