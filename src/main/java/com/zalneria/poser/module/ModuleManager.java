/*
 * Manages a root directory of modules, where each module is a subdirectory holding a module.json
 * that is read and written with Jackson. A name-keyed cache of modules sits behind most calls.
 * listModules fills that cache from disk only while it is empty, and listGuides and the category
 * lookups all build on listModules. importModule unpacks a zip into a temporary directory under
 * the root, checks it, moves it over any module of the same name and rereads it into the cache.
 * Categories and images are found by slash-separated paths that start from the top-level
 * categories of every module.
 */
package com.zalneria.poser.module;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalneria.poser.module.util.ModuleNameComparator;
import com.zalneria.poser.module.util.ModuleUtils;
import com.zalneria.poser.util.IOUtils;
import com.zalneria.poser.util.ZipUtils;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.Closeables;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

public class ModuleManager
{
    public static final String TAG = ModuleManager.class.getName();
    /**
     * A directory counts as a module only if it directly contains a module.json file.
     */
    private static final FileFilter MODULE_FILTER = new FileFilter()
    {
        @Override
        public boolean accept(File file)
        {
            return file.isDirectory() && new File(file, "module.json").exists();
        }
    };
    /**
     * Once any entry is present, for example from registerModule or loadModule(String),
     * listModules no longer scans the root directory, so modules added on disk later appear only
     * through loadModule or reloadModule.
     */
    private Map<String, Module> loadedModules = Maps.newHashMap();
    /**
     * Filled from the listed modules only while empty, so it keeps its first contents even after
     * modules are imported or reloaded.
     */
    private List<Guide> guides = Lists.newArrayList();
    // location of module resources
    private File modulePath = null;
    public ModuleManager(File modulePath)
    {
        super();
        // A null path fails with NullPointerException and a missing one with
        // IllegalArgumentException.
        Preconditions.checkNotNull(modulePath, "modulePath");
        Preconditions.checkArgument(modulePath.exists(),
                "File parameter 'modulePath' must exist");
        this.modulePath = modulePath;
    }
    public Module createModule(String name)
    {
        File moduleDir = new File(modulePath, name);
        Module module = new Module();
        module.setPath(moduleDir.getAbsolutePath());
        module.setName(name);
        module.setTitle(name);
        // saveModule prints its errors instead of throwing, so a failed write shows up only when
        // the load below cannot read the file.
        saveModule(module);
        // reload module from persistence
        return loadModule(name);
    }
    public File getModulePath()
    {
        return modulePath;
    }
    public List<Module> listModules()
    {
        if (loadedModules.isEmpty())
        {
            loadedModules = Maps.newHashMap();
            // listFiles returns null when the root cannot be listed, which leaves the cache empty.
            File[] moduleDirs = modulePath.listFiles(MODULE_FILTER);
            if (moduleDirs != null)
                for (File moduleDir : moduleDirs)
                {
                    Module module = loadModule(moduleDir);
                    module.setPath(moduleDir.getAbsolutePath());
                    // Keyed by the name inside module.json, not the directory name, so if two
                    // directories declare the same name, the one listed later replaces the
                    // earlier.
                    loadedModules.put(module.getName(), module);
                }
        }
        // A sorted copy is returned, so callers that reorder or change it leave the cache
        // untouched.
        List<Module> modules = Lists.newArrayList(loadedModules.values());
        Collections.sort(modules, ModuleNameComparator.comparator());
        return modules;
    }
    public List<Category> listTopLevelCategories()
    {
        List<Module> modules = listModules();
        List<Category> categories = Lists.newArrayList();
        for (Module module : modules)
            categories.addAll(module.getCategories());
        if (categories.isEmpty())
            categories = Collections.emptyList();
        return categories;
    }
    public List<Guide> listGuides()
    {
        if (guides.isEmpty())
        {
            List<Module> modules = listModules();
            for (Module module : modules)
                this.guides.addAll(module.getGuides());
        }
        // The cached list itself is returned, so any change a caller makes to it changes later
        // results.
        return this.guides;
    }
    public Guide findGuide(String id)
    {
        Preconditions.checkNotNull(id, "'id' parameter cannot be null");
        List<Guide> guides = listGuides();
        // Guides are searched in module-name order, and the first one with a matching id wins.
        for (Guide guide : guides)
            if (id.equals(guide.getId())) return guide;
        return null;
    }
    /**
     * Extracts the zip into a temp directory under the module root, reads its name from
     * module.json, then replaces any existing module of that name. Returns false if extraction
     * fails, module.json is missing or invalid, the name points outside the root, or the old
     * directory can't be replaced; an extracted temp directory is then removed.
     */
    public boolean importModule(InputStream moduleFile)
    {
        boolean success = false;
        ZipInputStream zipIS = new ZipInputStream(moduleFile);
        // create temp dir
        File tempDir = IOUtils.createTempDir(modulePath);
        if (ZipUtils.extractZipToDirectory(zipIS, tempDir))
        {
            try
            {
                // get module name
                Module module;
                try
                {
                    // loadModule(File) wraps both unreadable and malformed JSON in a
                    // RuntimeException, which is caught below.
                    module = loadModule(tempDir);
                }
                catch (RuntimeException invalidModule)
                {
                    invalidModule.printStackTrace(System.err);
                    return success;
                }
                // remove previous data
                File moduleDir = new File(modulePath, module.getName());
                // Rejects names that resolve outside the root or to the root itself. For root
                // /data/mods, the name "../x" resolves to /data/x, and an empty name resolves to
                // /data/mods, so both return false.
                if (!isWithinDirectory(modulePath, moduleDir))
                    return success;
                if (moduleDir.exists())
                    try
                    {
                        IOUtils.deleteRecursive(moduleDir, true);
                    }
                    catch (IOException ioException)
                    {
                        ioException.printStackTrace(System.err);
                        return success;
                    }
                if (!tempDir.renameTo(moduleDir))
                    return success;
                // refresh view of on disk module content
                reloadModule(module.getName());
                // Set only after the rename, so the finally block discards the temporary directory
                // on every earlier return.
                success = true;
            }
            finally
            {
                // An extracted temp directory that is not installed is removed, so it is never
                // listed as a module.
                if (!success)
                    discard(tempDir);
            }
        }
        return success;
    }
    private static void discard(File tempDir)
    {
        try
        {
            IOUtils.deleteRecursive(tempDir, true);
        }
        catch (IOException ioException)
        {
            ioException.printStackTrace(System.err);
        }
    }
    /**
     * Compares canonical paths, which resolve "." and ".." segments. The prefix ends in a
     * separator, so for base /data/mods the path /data/mods2 does not count as inside. The base
     * itself is excluded, and any IOException counts as outside.
     */
    private static boolean isWithinDirectory(File base, File file)
    {
        try
        {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix) && !filePath.equals(basePath);
        }
        catch (IOException e)
        {
            return false;
        }
    }
    /**
     * On a cache miss, the module is read from the directory named moduleName and cached under
     * that name, even if its module.json declares another name. Unreadable modules throw
     * RuntimeException.
     */
    public Module loadModule(String moduleName)
    {
        Module module;
        if (loadedModules.containsKey(moduleName))
        {
            module = loadedModules.get(moduleName);
        }
        else
        {
            module = loadModule(new File(modulePath, moduleName));
            loadedModules.put(moduleName, module);
        }
        return module;
    }
    public void reloadModule(String moduleName)
    {
        // Always reads from disk, whatever is cached, and throws RuntimeException if the module
        // cannot be read, which leaves the old entry in place.
        Module module = loadModule(new File(modulePath, moduleName));
        if (loadedModules.containsKey(moduleName)) loadedModules.remove(moduleName);
        loadedModules.put(moduleName, module);
    }
    /**
     * Get whether the module with the given name is currently loaded or not
     */
    public boolean isModuleLoaded(String name)
    {
        return loadedModules != null && loadedModules.containsKey(name);
    }
    /**
     * If a module with the same name is already loaded, the given module is not registered
     * @param module module to register
     * @return true if registered, false otherwise
     */
    public boolean registerModule(Module module)
    {
        // Registration is keyed by the module's own name, and a null module throws
        // NullPointerException.
        Preconditions.checkNotNull(module);
        if (loadedModules.containsKey(module.getName()))
            return false;
        else
        {
            loadedModules.put(module.getName(), module);
            return true;
        }
    }
    /**
     * Reads module.json without touching the cache.
     */
    public Module loadModule(File moduleDir)
    {
        File moduleFile = new File(moduleDir, "module.json");
        ObjectMapper mapper = new ObjectMapper();
        try
        {
            Module module = mapper.readValue(moduleFile, Module.class);
            // The path is set to the directory actually read, so whatever path the JSON holds is
            // replaced.
            if (module != null) module.setPath(moduleDir.getAbsolutePath());
            return module;
        }
        catch (JsonProcessingException e)
        {
            throw new RuntimeException("Unable to load module at path: " + moduleFile, e);
        }
        catch (IOException ioEx)
        {
            throw new RuntimeException("Unable to load module at path: " + moduleFile, ioEx);
        }
    }
    public void saveModule(Module module)
    {
        saveModule(module, false);
    }
    public void saveModule(Module module, boolean backup)
    {
        ObjectMapper mapper = new ObjectMapper();
        FileWriter moduleWriter = null;
        try
        {
            // A null module path makes this constructor throw, and the catch below only prints it,
            // so nothing is written.
            File moduleDir = new File(module.getPath());
            if (!moduleDir.exists()) moduleDir.mkdirs();
            File moduleFile = new File(moduleDir, "module.json");
            // The backup is a copy of the previous module.json, made just before it is
            // overwritten.
            if (moduleFile.exists() && backup)
            {
                File backupFile = new File(moduleDir,
                        "module-" + ModuleUtils.createDateFilename() + ".json");
                Files.copy(moduleFile, backupFile);
            }
            moduleWriter = new FileWriter(new File(moduleDir, "module.json"));
            JsonGenerator generator = mapper.getJsonFactory().createGenerator(moduleWriter);
            generator.useDefaultPrettyPrinter();
            // Writes pretty-printed JSON that replaces the whole file.
            mapper.writeValue(generator, module);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (moduleWriter != null)
            {
                try
                {
                    // Closeables.close with false rethrows a close failure, which is then printed.
                    Closeables.close(moduleWriter, false);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    public void removeImage(Image image)
    {
        boolean failure = false;
        // The non-short-circuit |= makes sure the image file is deleted even when deleting the
        // thumbnail fails.
        if (image.hasThumbnail()) failure |= !image.getThumbnailFile().delete();
        failure |= !image.getImageFile().delete();
        // delete from category
        Category category = image.getCategory();
        // The image leaves its category in memory whether or not the files were deleted. Nothing
        // is saved to module.json here.
        category.getImages().remove(image);
        if (failure)
            System.err.println("Unable to remove image files for " + image);
    }
    public Category getTopLevelCategory(String name)
    {
        // Only top-level categories are searched, and the first one with that name in module order
        // wins.
        Preconditions.checkNotNull(name, "expecting non-null value for 'name'");
        List<Category> categories = listTopLevelCategories();
        for (Category category : categories)
            if (name.equals(category.getName())) return category;
        return null;
    }
    public Category selectDefaultCategory()
    {
        Category defaultCategory = null;
        List<Category> categories = listTopLevelCategories();
        for (Category category : categories)
        {
            // Returns the first top-level category with any aggregated images, or null when every
            // category is empty.
            List<Image> images = category.getAggregatedImages();
            if (!images.isEmpty())
                return category;
        }
        return defaultCategory;
    }
    public Category findCategoryFromPath(String path)
    {
        Preconditions.checkNotNull(path, "'path' is null");
        Category category = null;
        // A segment that names no subcategory stops the walk and leaves the deepest category
        // found. For "animals/cats/tom", animals and then cats are found, "tom" is not a
        // subcategory, and cats is returned. Until a top-level category is found, each segment is
        // tried as one, so "x/animals" still finds animals.
        for (String pathElement : Splitter.on('/').split(path))
        {
            if (category == null)
            {
                category = getTopLevelCategory(pathElement);
            }
            else
            {
                Category subCategory = category.getSubCategory(pathElement);
                if (subCategory == null)
                    break;
                else
                    category = subCategory;
            }
        }
        return category;
    }
    public Image findImageFromPath(String path)
    {
        Category category = findCategoryFromPath(path);
        // The id is the text after the last '/', or the whole path when there is none, in which
        // case the category must be a top-level one with that same name.
        String imageId = path.substring(path.lastIndexOf('/') + 1);
        if (category != null)
        {
            // A path whose category is gone finds no image.
            for (Image image : category.getImages())
                if (imageId.equals(image.getId()))
                    return image;
        }
        return null;
    }
}
