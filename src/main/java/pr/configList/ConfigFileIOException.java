package pr.configList;

/**
 * This exception is thrown from the readFile() or writeFile() methods when an IOException is thrown naturally
 */
public class ConfigFileIOException extends ConfigFileException{

	/**
	 * Simply calls ConfigFileException()
	 */
	public ConfigFileIOException(){
		// ConfigList passes a fixed message naming the failing method, either readFile or
		// writeFile.
		super();
	}

	/**
	 * Simply calls ConfigFileException(message)
	 */
	public ConfigFileIOException(String message){
		super(message);
	}
}
