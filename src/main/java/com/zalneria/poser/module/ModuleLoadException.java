package com.zalneria.poser.module;

/**
 * Concrete module error, used when the manager refuses to import a module.
 */
public class ModuleLoadException extends ModuleException {

	private static final long serialVersionUID = 983183114416966008L;

   public ModuleLoadException(String message) {
         super(message);
   }    	
}
