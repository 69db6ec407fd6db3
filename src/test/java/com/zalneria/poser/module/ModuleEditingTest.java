/*
 * Checks ModuleManager and the module model against real folders on plain JUnit: creating, saving
 * with backups, reloading and path lookup; moving categories; loading guides; persisting image
 * metadata; and refusing imports or zip entries that would write outside their folder. Before each
 * test, createRoot makes a new modules folder from the TemporaryFolder rule and a new
 * ModuleManager over it, so no files or registrations carry over between tests.
 */
package com.zalneria.poser.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalneria.poser.Content;
import com.zalneria.poser.util.ZipUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

public class ModuleEditingTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File root;
	private ModuleManager modules;

	@Before
	public void createRoot() throws IOException
	{
		root = folder.newFolder("modules");
		modules = new ModuleManager(root);
	}

	/**
	 * The image's category is left unset, so callers link it themselves.
	 */
	private static Image pose(String id, String file)
	{
		Image image = new Image();
		image.setId(id);
		image.setImage(file);
		image.setTitle("Pose " + id);
		return image;
	}

	@Test
	public void aModuleIsCreatedEditedSavedWithABackupAndFoundByPath() throws Exception
	{
		Module module = modules.createModule("Studio");
		assertTrue(new File(root, "Studio/module.json").isFile());
		assertTrue(modules.isModuleLoaded("Studio"));

		Category category = new Category("Portraits");
		category.setTitle("Studio portraits");
		category.getImages().add(pose("one", "one.png"));
		category.getImages().add(pose("two", "two.png"));
		// Adding through getImages() leaves each image's category unset, so the back-reference is
		// set here by hand.
		for (Image image : category.getImages())
			image.setCategory(category);
		module.addSubCategory(category);
		// Only one.png is written to disk, giving removeImage a file to delete. Saving with true
		// is expected to keep a backup of the module's json.
		Files.write(new File(module.getPath(), "one.png").toPath(), new byte[] { 1 });
		modules.saveModule(module, true);

		// Backups are matched by the module-*.json pattern, and exactly one is expected after a
		// single save.
		File[] backups = new File(module.getPath()).listFiles((dir, name) -> name.startsWith("module-") && name.endsWith(".json"));
		assertEquals(1, backups.length);

		// After reloadModule, lookups resolve Module/Category/Image paths. An unknown image or
		// category gives null rather than an error.
		modules.reloadModule("Studio");
		Image two = modules.findImageFromPath("Studio/Portraits/two");
		assertEquals("Pose two", two.getTitle());
		assertSame(two.getCategory(), modules.findCategoryFromPath("Studio/Portraits"));
		assertEquals("Studio/Portraits/two", two.toPathString());
		assertNull(modules.findImageFromPath("Studio/Portraits/three"));
		assertNull(modules.findImageFromPath("Studio/Landscapes/one"));

		Image one = modules.findImageFromPath("Studio/Portraits/one");
		// removeImage deletes the image's file and drops it from its category, leaving one of the
		// two images.
		modules.removeImage(one);
		assertFalse(new File(module.getPath(), "one.png").exists());
		assertEquals(1, one.getCategory().getImages().size());

		// registerModule refuses a module whose name is already registered and accepts a new name,
		// so the list then holds Studio and Other.
		Module same = new Module();
		same.setName("Studio");
		assertFalse(modules.registerModule(same));
		Module other = new Module();
		other.setName("Other");
		assertTrue(modules.registerModule(other));
		assertEquals(2, modules.listModules().size());
	}

	@Test
	public void aMovedCategoryParentsItsChildrenAndANewCategorySorts()
	{
		Module module = new Module();
		module.setName("Studio");
		Category origin = new Category("People");
		Category couples = new Category("Couples");
		origin.addSubCategory(couples);
		module.addSubCategory(origin);

		Category destination = new Category("Pairs");
		// move hands origin's subcategories to destination and re-parents them; the path shows
		// destination in origin's place under the module.
		Category.move(origin, destination);
		assertSame(destination, couples.getParent());
		assertEquals("Studio/Pairs/Couples", couples.toPathString());

		Category fresh = new Category("Empty");
		// Sorting a category with no images must leave it empty without failing.
		fresh.sortImages();
		assertTrue(fresh.getImages().isEmpty());
	}

	@Test
	public void aGuideThatFailsToLoadIsLeftOut() throws Exception
	{
		Module module = modules.createModule("Studio");
		File guides = new File(module.getPath(), "guides");
		// broken.properties is made a directory, so it can't be read as a properties file, and
		// findGuide must return null for it rather than throw.
		assertTrue(new File(guides, "broken.properties").mkdirs());
		Files.write(new File(guides, "light.properties").toPath(), "title=Light".getBytes(StandardCharsets.UTF_8));

		// Guides are found by file name without .properties, and the title comes from the title
		// key.
		assertEquals("Light", modules.findGuide("light").getTitle());
		assertNull(modules.findGuide("broken"));
	}

	@Test
	public void imageMetadataChangesAreWrittenAndReadBack() throws Exception
	{
		Module module = modules.createModule("Studio");
		Category category = new Category("Portraits");
		module.addSubCategory(category);
		Image image = pose("one", "one.png");
		image.setCategory(category);

		// With nothing saved, the defaults apply (scale 1.0). Setters report whether the value
		// changed, so setting 2.5 twice returns true, then false.
		ImageMetadata metadata = module.getMetadata(image);
		assertFalse(metadata.isLoadedFromFile());
		assertEquals(1.0, metadata.getThumbnailScale(), 0);
		assertTrue(metadata.setThumbnailScale(2.5));
		assertFalse(metadata.setThumbnailScale(2.5));
		assertTrue(metadata.setThumbnailOffsetX(12));
		module.saveImageMetadata(image);
		assertTrue(module.hasMetadata(image));

		// A new Image object with the same id and file reads back the saved values, so saved
		// metadata isn't tied to the original object.
		Image again = pose("one", "one.png");
		ImageMetadata read = module.getMetadata(again);
		assertTrue(read.isLoadedFromFile());
		assertEquals(2.5, read.getThumbnailScale(), 0);
		assertEquals(12, read.getThumbnailOffsetX(), 0);
		// Width was never set, so it stays absent after the round trip.
		assertFalse(read.hasThumbnailWidth());
	}

	@Test
	public void aRefusedImportLeavesNothingUnderTheRootAndAZipEntryOutsideItsDirectoryIsRefused() throws Exception
	{
		byte[] escaping = Content.zip("module.json", "{ \"name\" : \"../Outside\" }");
		// A name with ../ and a cut-off module.json are both refused, and neither leaves anything
		// under the root or next to it.
		assertFalse(modules.importModule(new ByteArrayInputStream(escaping)));
		assertFalse(new File(root.getParentFile(), "Outside").exists());
		assertFalse(modules.importModule(new ByteArrayInputStream(Content.zip("module.json", "{ \"name\" :"))));
		assertEquals(0, root.list().length);

		File target = folder.newFolder("target");
		// An entry whose path climbs out of the target makes extraction return false, and nothing
		// lands in the parent folder.
		assertFalse(ZipUtils.extractZipToDirectory(new ZipInputStream(new ByteArrayInputStream(Content.zip("../evil.txt", "x"))), target));
		assertFalse(new File(folder.getRoot(), "evil.txt").exists());
	}
}
