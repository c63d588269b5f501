/*
 * Keeps four user settings (pin to notification bar, different-version option, backup path, grid
 * view) in an XML file in the app's private storage. The single instance creates the file with
 * defaults on first construction if it is absent. Every getter parses the whole file again, takes
 * a child of the root element by position and returns a fallback value if anything throws. Every
 * setter parses the file, changes one element's text and rewrites the whole document, so the other
 * settings keep their stored values.
 */
package BandB.Tool.QuickUninstaller.Util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.StringReader;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ConfigManager {
	
	private static final String TAG = ConfigManager.class.getSimpleName();
	
	/**
	 * Resolved inside the app's files directory; openFileOutput, getFileStreamPath and
	 * getFilesDir() + "/" + name all point at the same file.
	 */
	private static final String CONFIG_FILE_NAME				= "config.xml";
	private static final String ELEMENT_ROOT 					= "config";
	private static final String ELEMENT_ENABLE_PIN 				= "pin_to_noti_bar";
	private static final String ELEMENT_ENABLE_DIFFERENT_VERSION= "enable_different_version";
	private static final String ELEMENT_BACKUP_PATH 			= "backup_path";
	/**
	 * Names are only written to the file; reads and writes locate elements by position, not by
	 * tag.
	 */
	private static final String ELEMENT_ENABLE_GRID_VIEW 	= "endable_grid_view_noti_bar";
	
	private static final boolean DEFAULT_VERSION_ENABLED 	= true;  	//default version setting
	private static final boolean DEFAULT_PIN_ENABLED 		= false;  	//default pin setting
	private static final boolean DEFAULT_GRID_ENABLED 		= false;  	//default grid setting
	/**
	 * Relative path, also the value getDefinedPath returns when the file cannot be read.
	 */
	private static final String DEFAULT_BACKUP_PATH 		= "BandBTool/";
	
	/**
	 * Child positions under the root; they must match the order generateConfigFile adds elements
	 * (pin, version, path, grid), or each accessor would read a different setting.
	 */
	private static final int PIN_INDEX 		= 0;
	private static final int VERSION_INDEX 	= 1;
	private static final int PATH_INDEX 	= 2;
	private static final int GRID_INDEX 	= 3;
	
	// resolves every external entity to empty content
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	
	private Context 	mContext;
	/**
	 * Keeps the Context from the first getInstance call; later calls ignore their argument.
	 */
	private static ConfigManager instance;
	
	public static ConfigManager getInstance( Context c ){
		if( instance == null )
			instance = new ConfigManager( c );
		return instance;
	}
	
	/**
	 * Defaults are written only when the file is absent; an existing file is kept as it is, even
	 * one the getters cannot parse.
	 */
	private ConfigManager( Context c ){
		mContext = c;
		File configFile = mContext.getFileStreamPath(CONFIG_FILE_NAME);
		if( configFile.exists() )
			Log.i(TAG, "config file exist");
		else{
			Log.e(TAG, "file not exist, create file...");
			generateConfigFile();
		}
	}
	
	private void generateConfigFile(){
        FileOutputStream outputStream;
		try {
			// create file
        	outputStream = mContext.openFileOutput(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            // Opening with MODE_PRIVATE and closing right away leaves an empty private file; the
            // FileWriter below then writes the XML into it.
            outputStream.close();
            
            // make XML Format
            Document document = DocumentHelper.createDocument();
            // Children are added in the order the *_INDEX constants expect.
            Element root = document.addElement( ELEMENT_ROOT );
            
            // Element 1: Pin setting
            Element pinElement = root.addElement(ELEMENT_ENABLE_PIN);
            pinElement.setText( String.valueOf(DEFAULT_PIN_ENABLED) );            
            // Element 2: Version setting
            Element versionElement = root.addElement(ELEMENT_ENABLE_DIFFERENT_VERSION);
            versionElement.setText( String.valueOf(DEFAULT_VERSION_ENABLED) );            
            // Element 3: defined path
            Element backupElement  = root.addElement(ELEMENT_BACKUP_PATH);
            backupElement.setText( DEFAULT_BACKUP_PATH );
            // Element 4: grid view
            Element gridElement  = root.addElement(ELEMENT_ENABLE_GRID_VIEW);
            gridElement.setText( String.valueOf(DEFAULT_GRID_ENABLED) );
            
            OutputFormat format = OutputFormat.createPrettyPrint();   
            XMLWriter output = new XMLWriter( new FileWriter ( new File( mContext.getFilesDir() + "/" + CONFIG_FILE_NAME ) ), format);
            output.write( document );   
            output.close();
            
		} catch (Exception e) {
			// Failures are only logged, so an empty or partial file can remain; getters then
			// return their fallbacks.
			Log.e(TAG, "write config file error." + e.getMessage() );
		}
	}
	
	public boolean getPinToNotiBarEnabled(){		
		// False is returned when parsing fails or the root has no child at PIN_INDEX.
		boolean ret = false;
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document document = saxReader.read( new File( mContext.getFilesDir() + "/" + CONFIG_FILE_NAME ) );
			Element root = document.getRootElement();
			
			// Takes the first child element whatever its tag.
			Element pinElement = root.elements().get(PIN_INDEX);
			
			// Boolean.valueOf gives true only for "true" in any letter case; any other text,
			// including padded text, gives false.
			ret = Boolean.valueOf( pinElement.getText() );
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() );
		}
		
		return ret;
	}
	
	public boolean getDifferentVersionEnabled(){
		// The fallback is false, unlike DEFAULT_VERSION_ENABLED, so a read failure reports this
		// option as off.
		boolean ret = false;
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document document = saxReader.read( new File( mContext.getFilesDir() + "/" + CONFIG_FILE_NAME ) );
			Element root = document.getRootElement();
			
			Element versionElement = root.elements().get(VERSION_INDEX);
			
			ret = Boolean.valueOf( versionElement.getText() );
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() );
		}
		
		return ret;
	}
	
	public String getDefinedPath(){
		String ret = DEFAULT_BACKUP_PATH;
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document document = saxReader.read( new File( mContext.getFilesDir() + "/" + CONFIG_FILE_NAME ) );
			Element root = document.getRootElement();
			
			Element pathElement = root.elements().get(PATH_INDEX);
			
			// Text is returned untrimmed; an empty element yields "" rather than the default.
			ret = pathElement.getText();
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() );
		}
		
		return ret;		
	}
	
	public boolean getGridViewEnabled(){
		// False on failure, matching DEFAULT_GRID_ENABLED.
		boolean ret = false;
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document document = saxReader.read( new File( mContext.getFilesDir() + "/" + CONFIG_FILE_NAME ) );
			Element root = document.getRootElement();
			
			Element gridElement = root.elements().get(GRID_INDEX);
			
			ret = Boolean.valueOf( gridElement.getText() );
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() );
		}
		
		return ret;
	}
	
	/**
	 * Read-modify-write of the whole document; if parsing fails nothing is written and the change
	 * is lost apart from the log entry.
	 */
	public void setPinToNotiBarEnabled( boolean bEnable ){
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document document = saxReader.read( new File( mContext.getFilesDir() + "/" + CONFIG_FILE_NAME ) );
			Element root = document.getRootElement();
			
            Element pinElement = root.elements().get(PIN_INDEX);
            // String.valueOf writes "true" or "false", the exact form the getter parses back.
            pinElement.setText( String.valueOf(bEnable) );
			
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter output = new XMLWriter( new FileWriter ( new File( mContext.getFilesDir() + "/" + CONFIG_FILE_NAME ) ), format);
            output.write( document );   
            output.close();
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() );
		}
	}
	
	public void setDifferentVersionEnabled( boolean bEnable ){
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document document = saxReader.read( new File( mContext.getFilesDir() + "/" + CONFIG_FILE_NAME ) );
			Element root = document.getRootElement();
			
			// Fourth child is untouched; only the element at VERSION_INDEX changes.
			Element versionElement = root.elements().get(VERSION_INDEX);
			versionElement.setText( String.valueOf(bEnable) );
			
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter output = new XMLWriter( new FileWriter ( new File( mContext.getFilesDir() + "/" + CONFIG_FILE_NAME ) ), format);
            output.write( document );   
            output.close();
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() );
		}
	}
	
	public void setPath( String newPath ){
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document document = saxReader.read( new File( mContext.getFilesDir() + "/" + CONFIG_FILE_NAME ) );
			Element root = document.getRootElement();
			
			Element pathElement = root.elements().get(PATH_INDEX);
			// Stored as given, without normalising or adding a trailing slash.
			pathElement.setText( newPath );
			
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter output = new XMLWriter( new FileWriter ( new File( mContext.getFilesDir() + "/" + CONFIG_FILE_NAME ) ), format);
            output.write( document );   
            output.close();
			
            // Logged only after the write finished without an exception.
            Log.i(TAG, "write new config path:" + newPath );
            
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() );
		}		
	}
	
	/**
	 * Same read-modify-write pattern as the other setters, applied to the element at GRID_INDEX.
	 */
	public void setGridViewEnabled( boolean bEnable ){
		try {
			SAXReader saxReader = new SAXReader();
			saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document document = saxReader.read( new File( mContext.getFilesDir() + "/" + CONFIG_FILE_NAME ) );
			Element root = document.getRootElement();
			
			Element gridElement = root.elements().get(GRID_INDEX);
			gridElement.setText( String.valueOf(bEnable) );
			
            OutputFormat format = OutputFormat.createPrettyPrint();
            XMLWriter output = new XMLWriter( new FileWriter ( new File( mContext.getFilesDir() + "/" + CONFIG_FILE_NAME ) ), format);
            output.write( document );   
            output.close();
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage() );
		}
	}
	
}
