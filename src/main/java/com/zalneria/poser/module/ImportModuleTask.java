/*
 * Imports module archives off the main thread: each ModuleSource is opened, its stream handed to
 * the application's ModuleManager, and both stream and source closed afterwards. The outcome is a
 * results object that carries at most one error for the caller to check.
 */
package com.zalneria.poser.module;

import android.os.AsyncTask;

import com.zalneria.poser.PoserApplication;
import com.zalneria.poser.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class ImportModuleTask extends AsyncTask<ModuleSource, Void, ImportModuleTask.ImportModuleTaskResults> {
    private static final String TAG = ImportModuleTask.class.getName();
    
    private PoserApplication application;
    
    public ImportModuleTask(PoserApplication application) {
        this.application = application;
    }
    
    protected ImportModuleTaskResults doInBackground(ModuleSource... sources) {
        ModuleManager moduleManager = application.getModuleManager();
        ImportModuleTaskResults results = new ImportModuleTaskResults();

        // Sources are imported in order. A module that is refused is reported as the error; the
        // first IOException stops the loop, and modules imported before it stay imported.
        for (ModuleSource source : sources) {
            InputStream moduleInputStream = null;
            try {
                moduleInputStream = source.open();
                if (!moduleManager.importModule(moduleInputStream))
                    results.setError(new ModuleLoadException("Unable to import module"));
            } catch (IOException ex) {
                results.setError(ex);
                break;
            } finally {
                if (moduleInputStream != null) IOUtils.closeAndLogException(moduleInputStream, TAG);
                // The source is closed even when open failed and no stream exists.
                IOUtils.closeAndLogException(source, TAG);
            }
        }
        
        return results;
    }
    
    public static class ImportModuleTaskResults {
        /**
         * Null when no error was recorded.
         */
        private Throwable error = null;
        
        private void setError(Throwable error) {
            this.error = error;
        }
        
        public boolean hasError() {
            return error != null;
        }
        
        public Throwable getError() {
            return error;
        }
    }
}
