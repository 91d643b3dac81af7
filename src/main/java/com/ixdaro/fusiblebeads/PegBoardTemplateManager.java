package com.ixdaro.fusiblebeads;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * This class manages all of the pegboard templates.
 * There is a built-in default pegboard, but in addition,
 * users will be able to create their own custom pegboards.
 * This class allows them to be enumerated and loaded from
 * disk.
 */
public class PegBoardTemplateManager {
	private static final String FILE_EXTENSION = ".pbt";
	
	/**
	 * This is created once by getInstance; later calls reuse it and only replace the context.
	 */
	private static PegBoardTemplateManager instance = null; 
	private List<PegBoardTemplate> pegBoardTemplates;
	private Context context;
	/**
	 * This holds only the most recent failure, and null if every custom file loaded.
	 */
	private IOException loadError = null;
	
	/**
	 * Built-in templates always come first in the list, followed by custom files in the order
	 * fileList returns them.
	 */
	private PegBoardTemplateManager(Context context) {
		// Create a list of pegboard templates
		pegBoardTemplates = new ArrayList<PegBoardTemplate>();

		// Save the application context
		setContext(context);		
		
		// Add the default pegboard
		pegBoardTemplates.add( new DefaultPegBoardTemplate() );
		
		// Add the octagon pegboard
		pegBoardTemplates.add( new OctagonPegBoardTemplate() );
		
		// Add the car pegboard
		pegBoardTemplates.add( new CarPegBoardTemplate() );
		
		// Add any custom pegboards that have been saved
		String[] files = context.fileList();
		for( String file : files ) {
			if( file.endsWith(FILE_EXTENSION) ) {
				CustomPegBoardTemplate template = new CustomPegBoardTemplate(file);
				// A file that fails to load is left out of the list, and the error is kept for
				// getLoadError.
				try {
					template.load(context.openFileInput(file));
					pegBoardTemplates.add( template );
				} catch (IOException e) {
					this.loadError = e;
				}
			}
		}
	}
	
	// Return the single instance, creating it on first use
	public static PegBoardTemplateManager getInstance(Context context) {
		// Create the instance
		if( instance == null ) instance = new PegBoardTemplateManager(context);
		
		// Set the context, in case it changed.  This will prevent problems on configuration changes.
		instance.setContext(context);
		
		// Return the instance
		return instance;
	}
	
	/**
	 * This is the live list, so createNewTemplate and deleteTemplate change what callers already
	 * hold.
	 */
	public List<PegBoardTemplate> getTemplates() {
		return pegBoardTemplates;
	}
	
	// If an error occurred during the load, return the error
	public IOException getLoadError() {
		return loadError;
	}
	
	// Save a custom pegboard template
	public void saveTemplate(CustomPegBoardTemplate templateToSave) throws IOException {
		// MODE_PRIVATE replaces any existing file with the same name.
		templateToSave.save(context.openFileOutput(templateToSave.getFileName(), Context.MODE_PRIVATE));
	}
	
	// Delete a custom pegboard template
	public void deleteTemplate(CustomPegBoardTemplate templateToDelete) {
		context.deleteFile(templateToDelete.getFileName());
		pegBoardTemplates.remove(templateToDelete);
	}
	
	// Create a new custom pegboard template
	public CustomPegBoardTemplate createNewTemplate() {
		// Find the first free filename of the form pegboard<x>.pbt
		int I = 0;
		// Names are checked against files on disk and against the listed templates, since a new
		// template has no file until saveTemplate is called.
		List<String> names = new ArrayList<String>(Arrays.asList(context.fileList()));
		for( PegBoardTemplate template : pegBoardTemplates ) {
			if( template instanceof CustomPegBoardTemplate ) names.add(((CustomPegBoardTemplate) template).getFileName());
		}
		while( true ) {
			// Candidates run pegboard0.pbt, pegboard1.pbt and so on, and the first one not on disk
			// is taken.
			String name = "pegboard" + (I++) + FILE_EXTENSION;
			if( !names.contains(name) ) {
				CustomPegBoardTemplate template = new CustomPegBoardTemplate(name);
				pegBoardTemplates.add(template);
				return template;
			}
		}		
	}
	
	private void setContext(Context context) {
		this.context = context;
	}
}
