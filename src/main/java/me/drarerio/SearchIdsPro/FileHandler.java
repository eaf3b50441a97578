/*
 * Downloads an item list from the configured update URL into an items file next to the plugin jar,
 * and answers name and ID lookups by reading that file again on every call. checkItemAmount counts
 * the file's keys, getAll fills the shared static outArray with rows of position, key and value,
 * and convertToItemHandlerArray turns those rows into ItemHandler objects that searchString,
 * searchStringLength and rsearchId scan. Downloads write to a path built from getJarPath, while
 * reads use the relative path plugins/SearchIdsPro/items.properties, so both name the same file
 * only when the jar sits in plugins and the working directory is the server root.
 */
package me.drarerio.SearchIdsPro;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.util.Enumeration;
import java.util.Properties;

public class FileHandler {
	
	public String jarDir;

	/**
	 * Sized when the class is first loaded, which already reads the items file once; getAll
	 * replaces it with a freshly sized array on every call. Each row holds position, key and value
	 * in that order.
	 */
	static String[][] outArray = new String[checkItemAmount()][3]; // userdata-Array => all-data-Array
	
	
	/**
	 * Returns true even when individual line writes fail, since those only log; false comes only
	 * from a malformed URL or a connection or read error, after the old file has already been
	 * deleted.
	 */
	@SuppressWarnings("resource")
	public static boolean downloadLatestFile(){
		String localDataPath = getJarPath() + "/SearchIdsPro/items.properties";
		
		// DELETE OLD DATA
		File deleterFile = new File(localDataPath);
		// The old file goes first because every downloaded line is appended. If the download then
		// fails, the items file is missing or partial, and false is returned.
		if(deleterFile.exists())
			deleterFile.delete();
		System.out.println("[SearchIdsPro] deleted old items.properties");
		
		// DOWNLOAD
		System.out.println("[SearchIdsPro] downloading new items.properties ...");
		InputStream is = null;
		try {
			URL u = new URL(SearchIdsPro.updateUrl);
		    is = u.openStream();
		    // readLine turns each byte into one char without charset decoding, so each line is
		    // copied byte for byte only when it holds ASCII text.
		    DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
			String s;
			while ((s = dis.readLine()) != null) {
				try {
					File file = new File(localDataPath);
					// Opened in append mode for every line, so each line lands after the ones
					// before; a failed write logs and the loop goes on with the next line.
					FileWriter writer = new FileWriter(file, true);
					writer.write(s);
					writer.write(System.getProperty("line.separator"));
					writer.flush();
					writer.close();
				}catch(IOException e){
					System.out.println("[SearchIdsPro] failed to write into items.properties");
				}	
			}
		} catch (MalformedURLException mue) {
			System.out.println("[SearchIdsPro] failed Url-Decoding");
			return false;
		} catch (IOException ioe) {
			System.out.println("[SearchIdsPro] [FileHandler] failed connecting to remote-Server");
	        System.out.println("[SearchIdsPro] [FileHandler] no internet-connection or remote-Server is offline");
	        System.out.println("[SearchIdsPro] [FileHandler] make sure that mc-Server is connected to internet");
	        return false;
		} finally {
		    try {
		        if(is != null) is.close();
		    } catch (IOException ioe) {
		      
		    }
		}
		System.out.println("[SearchIdsPro] downloaded/updated new items.properties");
		return true;
	}	
	
	
	/**
	 * Gives the directory holding the jar or class folder SearchIdsPro was loaded from, e.g. a jar
	 * at /srv/plugins/SearchIdsPro.jar gives /srv/plugins; returns null when the location is not a
	 * valid URI.
	 */
	public static String getJarPath(){
		CodeSource codeSource = SearchIdsPro.class.getProtectionDomain().getCodeSource();
		File jarFile;
		try {
			jarFile = new File(codeSource.getLocation().toURI().getPath());				
			String jarDir = jarFile.getParentFile().getPath();
			return jarDir;
		}catch(URISyntaxException e1){
        	System.out.println("[KillCounter] failed path-decoding");
        	return null;
        }
	}		
	
	
	/**
	 * Only an HTTP 200 counts as online; any exception is mapped to 404, so a redirect, an error
	 * status or no connection all give false.
	 */
	public static boolean checkServerIsOnline(){
		boolean online = false;
		int resp;
		try{
			resp = FileHandler.getResponseCode(SearchIdsPro.updateUrl);
		}catch(MalformedURLException e){
			resp = HttpURLConnection.HTTP_NOT_FOUND;
			System.out.println("[SearchIdsPro] [FileHandler] failed connecting to remote-Server");
	        System.out.println("[SearchIdsPro] [FileHandler] no internet-connection or remote-Server is offline");
	        System.out.println("[SearchIdsPro] [FileHandler] make sure that mc-Server is connecten to internet");
		}catch(IOException e){
			resp = HttpURLConnection.HTTP_NOT_FOUND;
			System.out.println("[SearchIdsPro] [FileHandler] failed connecting to remote-Server");
	        System.out.println("[SearchIdsPro] [FileHandler] no internet-connection or remote-Server is offline");
	        System.out.println("[SearchIdsPro] [FileHandler] make sure that mc-Server is connecten to internet");
		}
		
		
		if(resp == HttpURLConnection.HTTP_OK)online = true;
		return online;
	}
	
	
	/**
	 * Sends a GET and waits for the status line; URL and connection exceptions are thrown to the
	 * caller, which here is checkServerIsOnline.
	 */
	public static int getResponseCode(String urlString) throws MalformedURLException, IOException {
	  URL u = new URL(urlString); 
	  HttpURLConnection huc =  (HttpURLConnection)  u.openConnection(); 
	  huc.setRequestMethod("GET"); 
	  huc.connect(); 
	  return huc.getResponseCode();
	}	
	
	
	/**
	 * The count is the number of distinct keys, so a key that appears twice in the file counts
	 * once, e.g. lines stone=1, dirt=3, stone=5 give 2. A missing or unreadable file logs and
	 * gives 0.
	 */
	public static int checkItemAmount(){
		int indexNow = 0;
		Properties prop = new Properties();
		
		
	    try (FileInputStream in = new FileInputStream("plugins/SearchIdsPro/items.properties")) {
	    	prop.load(in);
	    	

			Properties basicProperties = new Properties();
			String path = "plugins/SearchIdsPro/items.properties";
			
			try (FileInputStream basicIn = new FileInputStream(path)) {
				basicProperties.load(basicIn);

				
				Enumeration<?> em = basicProperties.keys();
				
				while(em.hasMoreElements()){
				    em.nextElement();
				    indexNow++;
				}
				
			} catch (IOException ex) {
				System.out.println(ex);
			    }
	    }catch (FileNotFoundException e){
        	System.out.println("[SearchIdsPro] failed to read item-data");
        }catch (IOException e){
        	System.out.println("[SearchIdsPro] failed to read item-data");
        }
	    return indexNow;
	}
	public static String[][] getAll(){
        Properties prop = new Properties();
		int positionColumn = 0;
		int nameColumn = 1;
		int valueColumn = 2;
		int indexId = 0;
		// size the array for the current item file, which may have changed since class load
		outArray = new String[checkItemAmount()][3];
		
	    // Keys come from the second load and values from the first; both read the same file, so
	    // each key finds its value.
	    try (FileInputStream in = new FileInputStream("plugins/SearchIdsPro/items.properties")) {
	    	prop.load(in);
	    	

	    	
			Properties basicProperties = new Properties();
			String path = "plugins/SearchIdsPro/items.properties";
			
			try (FileInputStream basicIn = new FileInputStream(path)) {
				basicProperties.load(basicIn);

				
				Enumeration<?> em = basicProperties.keys();
				
				while(em.hasMoreElements()){
				    // Properties enumerates keys in hash-table order, not file order, so the
				    // position column is the key's place in that enumeration, not its line in the
				    // file.
				    String propKey = (String)em.nextElement();
				    String propValue = prop.getProperty(propKey);
				    String indexIdString = Integer.toString(indexId);
				  
				    // ID LEVEL
				    outArray[indexId][positionColumn] = indexIdString;
				    // NAME LEVEL
				    outArray[indexId][nameColumn] = propKey;
				    // VALUE LEVEL
				    outArray[indexId][valueColumn] = propValue;
				    indexId++;
				}
				
			} catch (IOException ex) {
				System.out.println(ex);
			    }
	    }catch (FileNotFoundException e){
        	System.out.println("[SearchIdsPro] failed to read item-data");
        }catch (IOException e){
        	System.out.println("[SearchIdsPro] failed to read item-data");
        }
	    
	    return outArray;
	}
	
	
	
	public static ItemHandler[] convertToItemHandlerArray(String[][] inputArray) {
		// Turns the item data rows into ItemHandler objects
		int currentItemAmount = FileHandler.checkItemAmount();
		 
		ItemHandler[] array = new ItemHandler[currentItemAmount];
		String[][] finalArray = FileHandler.getAll();
		
		for(int i=0;i<currentItemAmount;i++){
			String itemName = finalArray[i][1];
			// The value column must be a decimal integer; anything else throws
			// NumberFormatException out to the command handler.
			int itemId = Integer.parseInt(finalArray[i][2]);
			ItemHandler item = new ItemHandler(itemName, itemId);
			array[i] = item;
		}
		return array;
	}
	
	
	
	/**
	 * Matches by case-sensitive substring, e.g. "stone" matches both "stone" and "cobblestone",
	 * and an empty string matches every item. The result is sized to the whole item count with
	 * matches packed at the front and later slots null, so callers need searchStringLength to know
	 * how many are filled.
	 */
	public static ItemHandler[] searchString(String sString){
		
		int currentItemAmount = FileHandler.checkItemAmount();
		// convert
		ItemHandler[] inputArray = FileHandler.convertToItemHandlerArray(FileHandler.getAll());
		ItemHandler[] outputArray = new ItemHandler[currentItemAmount];
		int outputIndex = 0;
		
		// search
		for(int i=0; i < currentItemAmount;i++){
			if(inputArray[i].getName().contains(sString)){
				outputArray[outputIndex] = new ItemHandler(inputArray[i].getName(), inputArray[i].getId());
				outputIndex++;
			}
		}
		
		// return
		return outputArray;
	}
	
	
	/**
	 * Repeats the same scan as searchString, re-reading the file, and returns only how many names
	 * matched.
	 */
	public static int searchStringLength(String sString){
		
		int currentItemAmount = FileHandler.checkItemAmount();
		// convert
		ItemHandler[] inputArray = FileHandler.convertToItemHandlerArray(FileHandler.getAll());
		ItemHandler[] outputArray = new ItemHandler[currentItemAmount];
		int outputIndex = 0;
		
		// search
		for(int i=0; i < currentItemAmount;i++){
			if(inputArray[i].getName().contains(sString)){
				outputArray[outputIndex] = new ItemHandler(inputArray[i].getName(), inputArray[i].getId());
				outputIndex++;
			}
		}
		
		// return
		return outputIndex;
	}
	
	
	public static String rsearchId(int id) {
		
		int currentItemAmount = FileHandler.checkItemAmount();
		// convert
		ItemHandler[] inputArray = FileHandler.convertToItemHandlerArray(FileHandler.getAll());
		String outputString = null;
		
		// rsearch
		for(int i=0; i < currentItemAmount;i++) {
			if(inputArray[i].getId() == id) {
				outputString = inputArray[i].getName();
			}
		}
		
		
		// return
		return outputString;
	}
	
	
	
}
