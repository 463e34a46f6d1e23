package pr.configList;

/**
 * This exception is thrown when FileNotFoundException is thrown in the readFile method
 */
public class ConfigFileNotFoundException extends ConfigFileException{

	/**
	 * Simply calls ConfigFileException()
	 */
	public ConfigFileNotFoundException(){
		// Only readFile throws this; writeFile reports an unopenable file as
		// ConfigFileIOException.
		super();
	}

	/**
	 * Simply calls ConfigFileException(message)
	 */
	public ConfigFileNotFoundException(String message){
		super(message);
	}
}
