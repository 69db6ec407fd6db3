/*
 * Shows a category's images in a paged gallery and lets the user jump to a subcategory from a
 * toolbar spinner. onViewCreated resolves the category from the path argument, or the default,
 * through the application's module manager, and loads its aggregated images into the pager. The
 * spinner is filled from that same category's subcategories. Choosing one moves the pager to that
 * subcategory's first image. Image touches go to the hosting activity, which must implement
 * GalleryFragmentListener. A null or empty image list swaps in a no-content message.
 */
package com.zalneria.poser.categories

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner

import com.zalneria.poser.PoserApplication
import com.zalneria.poser.R
import com.zalneria.poser.module.Category
import com.zalneria.poser.module.Image
import com.zalneria.poser.view.GalleryPage
import com.zalneria.poser.view.ImageGalleryPager
import com.zalneria.poser.view.MessageViewWrapper
import com.zalneria.poser.view.TitleViewSpinnerAdapter
import com.google.common.base.Strings
import com.google.common.collect.Sets

class GalleryFragment : Fragment(), ImageGalleryPager.OnImageTouchListener {
    /**
     * Set in onViewCreated only while still null, so a later view of the same instance keeps it;
     * the menu code and updateSelectedCategories read it with !!, so they need it set first.
     */
    private var category: Category? = null
    /**
     * Last spinner choice. onViewCreated reapplies it to a fresh view, and onCreateOptionsMenu
     * restores it as the spinner selection.
     */
    private var subCategory: Category? = null
    private var pager: ImageGalleryPager? = null
    private var messageView: MessageViewWrapper? = null
    private var listener: GalleryFragmentListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.gallery_fragment, container, false)

        pager = root.findViewById<ImageGalleryPager?>(R.id.thumbnail_pages)

        // Routes touches on gallery images to onImageTouch.
        pager!!.setOnImageTouchListener(this)

        // A recreated view has its own no-content stub, so the wrapper of an earlier view is dropped.
        messageView = null

        return root
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        // Throws ClassCastException when the host activity does not implement
        // GalleryFragmentListener.
        listener = activity as GalleryFragmentListener
    }

    fun getCategory(): Category? {
        return category
    }

    fun getSubCategory(): Category? {
        return subCategory
    }

    fun updateSelectedCategories(categories: Iterable<Category>) {
        // The filter categories go into a hash set, so a category passed twice counts once.
        val images = category!!.getAggregatedImages(Sets.newHashSet(categories))

        setImages(images)
    }

    fun setImages(images: List<Image>?) {
        pager!!.setImages(images)

        // The message view is built only when first needed. If it was never built, a non-empty
        // list leaves nothing to hide.
        showNoContentView(images == null || images.isEmpty())
    }

    internal var onTitleImageClick: View.OnClickListener =
        object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clicking closes the whole hosting activity.
                activity.finish()
            }
        }

    /**
     * Does nothing when the category has no images or before onCreateView has made the pager.
     */
    fun selectCategory(category: Category) {
        val first = category.getImages().firstOrNull()

        if (first != null && pager != null) {
            pager!!.jumpToImage(first)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setHasOptionsMenu(true)

        activity.setTitle("")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.categories_menu, menu)
        val item = menu.findItem(R.id.spinner)
        val spinner = MenuItemCompat.getActionView(item) as Spinner

        val adapter = TitleViewSpinnerAdapter(
            activity,
            R.layout.toolbar_spinner_item
        )

        // Adapter positions follow the order of category.categories. onItemSelected relies on this
        // to map a position back to a subcategory.
        for (c in category!!.categories) {
            adapter.add(c.name)
        }

        spinner.setAdapter(adapter)

        val sub = this.subCategory

        if (sub != null) {
            val subCategories = category!!.categories
            val index = subCategories.indexOf(sub)

            // Puts back the earlier choice when the menu is rebuilt.
            spinner.setSelection(index)
        }

        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // A local copy allows the null checks to smart-cast; the field could change
                // between reads.
                val category = category

                // The spinner was filled from this same list in order, so a position maps straight
                // to the subcategory at that index.
                val subCategory = if (category != null && category.categories != null) category.categories.get(position) else null

                if (subCategory != null) {
                    selectCategory(subCategory)
                }

                // Stored even when null, so a null lookup clears the earlier choice.
                this@GalleryFragment.subCategory = subCategory
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
                Log.d(TAG, "Nothing was selected. :(")
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val categoryPath = arguments.getString(ARG_CATEGORY_PATH)
        val modules = (activity.application as PoserApplication).moduleManager

        if (this.category == null) {
            // An empty path is treated like a missing one: both "" and null fall back to the
            // default category.
            if (!Strings.isNullOrEmpty(categoryPath)) {
                category = modules.findCategoryFromPath(categoryPath!!)
            } else {
                category = modules.selectDefaultCategory()
            }
        }

        // Without a filter set, every aggregated image of the category is shown.
        setImages(category!!.getAggregatedImages())

        subCategory?.let { selectCategory(it) }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onImageTouch(page: GalleryPage, image: Image): Boolean {
        Log.d(TAG, String.format("Gallery image touched (%s) on page (%s)", image.toPathString(), page.toString()))

        val category = category

        if (category != null) {
            listener?.onPoseClicked(image, category)
        }

        // Returns true whether or not a category was set and the listener called.
        return true
    }

    /**
     * The wrapper belongs to the current view; onCreateView resets it, so a recreated view builds
     * a new one from its own stub.
     */
    private fun showNoContentView(display: Boolean) {
        if (display) {
            if (messageView == null) {
                // The stub is looked up lazily the first time there is nothing to show, and the
                // wrapper is reused on every later call for this view.
                val viewStub = view!!.findViewById<View?>(R.id.no_content)

                messageView = MessageViewWrapper(viewStub)

                messageView!!.setText(R.string.no_gallery_content_text)
                messageView!!.setTitle(R.string.no_gallery_content)

                messageView!!.showLinkText(R.string.start_browsing_link)
            }

            messageView!!.setVisible(true)
        } else if (messageView != null) {
            messageView!!.setVisible(false)
        }
    }

    interface GalleryFragmentListener {
        fun onPoseClicked(pose: Image, selectedCategory: Category)
    }

    companion object {
        private val TAG: String? = GalleryFragment::class.java.name
        val EVEN: Int = 0
        var ODD: Int = 1
            private set
        private var ARG_CATEGORY_PATH: String? = "CategoryPath"

        /**
         * The path goes into the fragment's arguments Bundle, which onViewCreated reads to pick
         * the category.
         */
        fun createFragment(categoryPath: String): GalleryFragment {
            val arguments = Bundle()
            arguments.putString(ARG_CATEGORY_PATH, categoryPath)

            val fragment = GalleryFragment()
            fragment.arguments = arguments

            return fragment
        }
    }
}
