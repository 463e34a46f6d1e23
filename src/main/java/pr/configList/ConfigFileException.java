package pr.configList;

/**
 * This exception class is the parent of all exceptions thrown from the ConfigList class 
 */
public class ConfigFileException extends Exception{

	/**
	 * Simply calls Exception()
	 */
	public ConfigFileException(){
		// Lets callers catch every ConfigList file failure, not-found or IO, with one handler.
		super();
	}

	/**
	 * Simply calls Exception(message)
	 */
	public ConfigFileException(String message){
		super(message);
	}
}
