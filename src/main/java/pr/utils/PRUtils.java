package pr.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PRUtils {
	private static String tempDirectory = ".";
/**
 * Strips the file extension off of the given filename if there is one,
 * then returns the result.
 */
public static String stripExtension(String file) {
	// The last dot wins, so "a.tar.gz" becomes "a.tar", and ".cfg" becomes "".
	int index = file.lastIndexOf(".");
	
	if (index > -1)
	    return file.substring(0, index);
	else
	    return file;
	}

/**
 * Strips the path from the given filename if there is one, then returns the result.
 */
public static String stripPath(String filePath) {
	File file = new File(filePath);
	
	return file.getName();
	}
    
/**
 * Retrieves the extension from the given filename and returns it.
 */
public static String getExtension(String file) {
	int index = file.lastIndexOf(".");
					        
	// Turns the -1 for "no dot" into 0, so "a.txt" yields "txt", and both "readme" and "name."
	// yield "".
	index++;
					     
	if (index == 0)
	    return "";
	else
	    return file.substring(index, file.length());
	}

/**
 * Fills the byte array with the specified byte value.
 */
public static void fillByteArray(byte[] byteArray, byte fillValue) {
	for (int i = 0; i < byteArray.length; i++)
	    byteArray[i] = fillValue;
	}
	
/**
 * Copies sourceFile to destFile using buffer sized chunks.
 * 
        * +param String sourceFile - path name of file to be copied
        * +param String destFile - path name of file to copy to
        * +param int buffSize - the size of the buffer to use in the transfer.  Larger buffers 
        *	 mean fewer disk accesses.  If buffSize is zero or less, the entire file is copied to a single buffer.
 */
public static void copyFile(String sourceFile, String destFile, int buffSize) throws FileNotFoundException, IOException {
	File source = new File(sourceFile);
	File dest = new File(destFile);
	
	if (!source.isFile() || !source.exists())
	    throw new FileNotFoundException("PRUtils.copyFile() - Source file " + sourceFile + " not found!");
	
	// A file copied onto itself is already its copy, and deleting the destination would delete it.
	if (source.getCanonicalPath().equals(dest.getCanonicalPath()))
	    return;
	
	// The destination is deleted first because opening it with "rw" does not truncate, so a longer
	// old file would keep its tail.
	if (dest.exists())
	    if (!dest.delete())
	        throw new IOException("PRUtils.copyFile() - error deleting destination file!");
	        
	RandomAccessFile src = new RandomAccessFile(source, "r");
	try {
	    RandomAccessFile dst = new RandomAccessFile(dest, "rw");
	    try {
	        // A buffSize of zero or less makes copyData allocate one buffer of the whole file length.
	        copyData(src, dst, 0, (int)src.length(), 0, buffSize);
	        }
	    finally {
	        dst.close();
	        }
	    }
	finally {
	    src.close();
	    }
	}
    
/**
 * Transfers a piece of data from one RandomAccessFile to another.
 * 
        * +param RandomAccessFile src - source file
        * +param RandomAccessFile dst - destination file
        * +param int srcOffset - offset to start reading from source file
        * +param int length - number of bytes to be moved
        * +param int dstOffset - offset to start writting to destination file
        * +param int transferBufferSize - size of initial read buffer, if zero or less the data is copied through a single buffer
        * 	    of size length
 */
 public static void copyData(RandomAccessFile src, RandomAccessFile dst, int srcOffset, 
 							 int length, int dstOffset, int transferBufferSize) throws IOException {
	byte[] buffer;
	int nleft, bytesMoved = 0;
	
	if (transferBufferSize <= 0)
	    buffer = new byte[length];
	else
	    buffer = new byte[transferBufferSize];
	 
	src.seek(srcOffset);
	dst.seek(dstOffset);
	 
	while (bytesMoved < length) {
	    nleft = length - bytesMoved;
          
	    // Full buffers are copied while they fit, and the remainder goes through an exact-size
	    // array. Example: length 10 with a 4-byte buffer moves 4, then 4, then 2. readFully throws
	    // EOFException where the source ends first.
	    if (nleft >= buffer.length) {
	        src.readFully(buffer);
	        dst.write(buffer);
	        bytesMoved += buffer.length;
	        }
	    else {
	        byte[] lastBytes = new byte[nleft];
	        
	        src.readFully(lastBytes);
	        dst.write(lastBytes);
	        bytesMoved += lastBytes.length;
	        }
        }
   }
    
public static String getTempFileName() {
	return getTempFileName(tempDirectory);
	}

public static String getTempFileName(String tempDir) {
	File temp = new File(tempDir);
	boolean executeLoop = true;
	int uniqueNumber = 0;
	boolean isDir = temp.isDirectory();
	String tempFilename = "";

	// Returns null when tempDir is not an existing directory.
	if (!isDir)
	    return null;
		        
	String[] fileList = temp.list();
		    
	// try PR0.tmp, PR1.tmp, ... until a name not yet in the directory is found
	while (executeLoop) {
	    tempFilename = "PR" + uniqueNumber + ".tmp";
	    // Matching is case-insensitive against the listing taken once above, so files created
	    // after that listing are not seen.
	    if (PRUtils.find(fileList, tempFilename) < 0)
	        executeLoop = false;
	    uniqueNumber++;
		}
		   	
	tempFilename = tempDir + File.separator + tempFilename;
        
	return tempFilename;
	}
	
    /**
* Sets the directory to be used to create temporary files.
*/
    public static void setTempFileDirectory(String tempDir) {
PRUtils.tempDirectory = tempDir;
}
    
/**
 * Attempts to find the String s in the Sring array sArray.  If it finds the string,
 * the the index of the string is returned.  If the string can't be found, then -1 is returned.
 */
public static int find(String[] sArray, String s) {
	boolean found = false;
	int i = 0;
	
	// Stops at the first case-insensitive match. An empty array returns -1.
	while (!found && i < sArray.length)
	    if (sArray[i].equalsIgnoreCase(s))
	        found = true;
	    else
	        i++;
       		        
    if (!found)
        return -1;
    else
        return i;
    }
 
/**
 * Converts an integer from big-endian to little-endian or vice versa.
 * 
        * +param int bufferedInt - The unsigned integer to be converted.
        * -returns int - the converted integer.
 */
public static int convInt(int bufferedInt) {
	// Reverses byte order, so 0x12345678 becomes 0x78563412. The 0xff masks drop the sign bits
	// that >> copies in.
	return ((bufferedInt & 0xff) << 24) +
	       ((bufferedInt >> 8 & 0xff) << 16) +
	       ((bufferedInt >> 16 & 0xff) << 8) +
	       ((bufferedInt >> 24) & 0xff);
	}
        
/**
 * Converts a signed byte to an unsigned integer.
 * 
        * +param byte bufferedByte - The byte to be converted.
        * -returns int - The converted byte as an unsigned int.
 */
public static int unsignByte(byte bufferedByte) {
	// Same result as bufferedByte & 0xff. Byte -1 gives 127 + 128 = 255, and byte 5 stays 5.
	if ((bufferedByte & 0x80) != 0)
	    return (bufferedByte & 0x7f) + 128;
	else
	    return bufferedByte;
	}

/**
 * Searches s for the null character.  If it finds one, the string up to, but not
 * including, the null character is returned.
 */
public static String stripNull(String s) {
	int index = s.indexOf('\0');
	
	if (index >= 0)
	    return s.substring(0, index);
	else
	    return s;
	}
}
