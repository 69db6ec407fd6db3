/*
 * A full-screen Android fragment that shows a swipeable pager of pose images. Over the pager sit a
 * text overlay (title, description, favorite toggle, previous and next arrows, read more) and a
 * separate guide view. onCreateView picks the starting image from the arguments or saved state and
 * fills the pager from an explicit path list or from the image's category. Each page selection
 * refreshes the overlay through updatePoseOverlay and updates the pose field, which favorites and
 * saved state then use. Opening and closing the guide chain fade animations through listeners, and
 * two flags keep openOverlayButton hidden while those transitions run.
 */
package com.zalneria.poser;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalneria.poser.favorites.Favorite;
import com.zalneria.poser.favorites.FavoritesDatabase;
import com.zalneria.poser.module.Category;
import com.zalneria.poser.module.Image;
import com.zalneria.poser.module.ModuleManager;
import com.zalneria.poser.util.AnimationUtils;
import com.zalneria.poser.util.DefaultAnimationListener;
import com.zalneria.poser.util.DefaultOnPageChangeListener;
import com.zalneria.poser.util.ImagePathParcelable;
import com.zalneria.poser.view.PoseGuideView;
import com.zalneria.poser.view.PosePageView;
import com.zalneria.poser.view.PosePager;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class PoseFragment extends Fragment
{
	// fields =================================================================

	public static final String TAG = PoseFragment.class.getName();

	/**
	 * Argument key for the path of the first image shown; onCreateView uses the saved
	 * KEY_CURRENT_ITEM instead when it is present.
	 */
	private static String ARG_IMAGE_PATH = "ImagePath";

	/**
	 * Argument key for an optional list of image paths; without it the pager shows the whole
	 * category of the starting image.
	 */
	private static String ARG_IMAGES = "Images";

	private static final String KEY_CURRENT_ITEM = "CURRENT_ITEM";

	private static final String KEY_OVERLAY_VISIBLE = "OVERLAY_VISIBLE";

	/**
	 * Set in onCreateView and read in onActivityCreated for the activity title, so it depends on
	 * that call order.
	 */
	private Category category;

	/**
	 * Whether the user wants the overlay shown; every toggleOverlay call flips it, and the page
	 * listener fades only while it is true.
	 */
	private boolean displayOverlay = true;

	/**
	 * True while openGuideOverlay waits for the overlay to fade out, so toggleOverlay leaves
	 * openOverlayButton hidden.
	 */
	private boolean displayingPoseGuide = false;

	/**
	 * True during closeGuideOverlay's chained fades, so toggleGuideView does not show
	 * openOverlayButton before the overlay returns.
	 */
	private boolean displayingOverlay = false;

	private ImageButton nextButton;

	private PoseGuideView poseGuideView;

	private RelativeLayout overlay;

	private ImageView openOverlayButton;

	private TextView descriptionView;

	private TextView titleView;

	private ToggleButton favoriteButton;

	private ImageButton previousButton;

	/**
	 * Image now on screen; favorite clicks and onSaveInstanceState use it.
	 */
	private Image pose;

	private PosePager pager;

	private ImageView divider;

	private Button readMoreButton;

	private ViewPager.OnPageChangeListener pageChangeListener = new DefaultOnPageChangeListener()
	{
		// Records that a drag faded the overlay out, so only the first later non-dragging state,
		// such as settling, fades it back in.
		private boolean animationStarted = false;

		@Override
		public void onPageScrollStateChanged(final int state)
		{
			if (PoseFragment.this.displayOverlay)
				if (state == ViewPager.SCROLL_STATE_DRAGGING)
				{
					this.animationStarted = true;

					AnimationUtils.fadeOut(PoseFragment.this.overlay, 250);
				}
				else if (this.animationStarted)
				{
					AnimationUtils.fadeIn(PoseFragment.this.overlay, 250);

					this.animationStarted = false;
				}
		}

		@Override
		public void onPageSelected(final int position)
		{
			// Page views are tagged with their position; if none is found, pose and the overlay
			// keep their old values.
			final PosePageView view = (PosePageView) PoseFragment.this.pager.findViewWithTag(position);

			if (view != null)
			{
				PoseFragment.this.pose = view.getPose();

				updatePoseOverlay(view.getPose());
			}
		}
	};

	private View.OnClickListener onFavoriteClickedListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			final PoserApplication application = PoserApplication.getApplication(getActivity());

			final FavoritesDatabase favorites = application.getFavoritesDatabase();

			// ToggleButton flips its checked state before onClick runs, so checked means the user
			// just marked the pose as a favorite.
			if (PoseFragment.this.favoriteButton.isChecked())
				favorites.saveFavorite(new Favorite(PoseFragment.this.pose.toPathString()));
			else
				favorites.deleteFavorite(new Favorite(PoseFragment.this.pose.toPathString()));
		}
	};

	/**
	 * A plain tap on a page toggles the overlay; a favorite tap saves or deletes the tapped image,
	 * not the fragment's pose.
	 */
	private final PosePager.PoseClickListener toggleOverlayListener = new PosePager.PoseClickListener()
	{
		@Override
		public void onPoseClick(final Image image)
		{
			toggleOverlay();
		}

		@Override
		public void onPoseFavoriteCLick(final Image image, final boolean isFavorite)
		{
			final PoserApplication application = PoserApplication.getApplication(getActivity());

			final FavoritesDatabase favorites = application.getFavoritesDatabase();

			if (isFavorite)
				favorites.saveFavorite(new Favorite(image.toPathString()));
			else
				favorites.deleteFavorite(new Favorite(image.toPathString()));
		}
	};

	// construction ===========================================================

	public static PoseFragment createFragment(final String imagePath, final ArrayList<ImagePathParcelable> images)
	{
		// images may be null, and onCreateView then falls back to the starting image's category.
		final Bundle arguments = new Bundle();

		arguments.putString(ARG_IMAGE_PATH, imagePath);
		arguments.putParcelableArrayList(ARG_IMAGES, images);

		final PoseFragment fragment = new PoseFragment();

		fragment.setArguments(arguments);

		return fragment;
	}

	// Fragment overrides =====================================================

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState)
	{
		final Bundle arguments = getArguments();

		String imagePath = arguments.getString(ARG_IMAGE_PATH);

		// Saved state wins over the argument, so a recreated fragment reopens on the image last
		// viewed.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_ITEM))
			imagePath = savedInstanceState.getString(KEY_CURRENT_ITEM);

		final List<ImagePathParcelable> imagePaths = arguments.getParcelableArrayList(ARG_IMAGES);

		final View view = inflater.inflate(R.layout.pose_fragment, parent, false);

		final PoserApplication application = (PoserApplication) getActivity().getApplication();

		final ModuleManager modules = application.getModuleManager();

		// The path must resolve to an image, since getCategory is called on the result without a
		// check.
		final Image image = modules.findImageFromPath(imagePath);

		this.pager = (PosePager) view.findViewById(R.id.pose_pager);
		this.pager.setPoseClickListener(this.toggleOverlayListener);

		this.overlay = (RelativeLayout) view.findViewById(R.id.pose_overlay);
		this.titleView = (TextView) view.findViewById(R.id.pose_title);
		this.descriptionView = (TextView) view.findViewById(R.id.pose_information);
		this.favoriteButton = (ToggleButton) view.findViewById(R.id.favorite);
		this.openOverlayButton = (ImageView) view.findViewById(R.id.plus_button);
		this.poseGuideView = (PoseGuideView) view.findViewById(R.id.pose_guide_view);
		this.divider = (ImageView) view.findViewById(R.id.divider);
		this.previousButton = (ImageButton) view.findViewById(R.id.left_arrow_button);
		this.nextButton = (ImageButton) view.findViewById(R.id.right_arrow_button);
		this.readMoreButton = (Button) view.findViewById(R.id.read_more_button);

		this.category = image.getCategory();

		// An explicit list takes priority over the category; its paths are mapped back to Image
		// objects through the module manager.
		if (imagePaths != null)
			this.pager.setImages(ImagePathParcelable.lookUpImages(modules, imagePaths));
		else
			this.pager.setCategory(this.category);

		// Restores the pager's overlay flag, defaulting to visible when the key is missing.
		if (savedInstanceState != null)
			this.pager.setOverlayVisible(savedInstanceState.getBoolean(KEY_OVERLAY_VISIBLE, true));

		this.pager.setActiveImage(image);

		// The pager is filled first because updatePoseOverlay reads its adapter count and current
		// item for the arrows.
		updatePoseOverlay(image);

		// The listener is attached only after the initial positioning, so that step never reaches
		// onPageSelected; pose is set directly instead.
		this.pager.setOnPageChangeListener(this.pageChangeListener);

		this.pose = image;

		this.favoriteButton.setOnClickListener(this.onFavoriteClickedListener);

		// Starts hidden; the toggle methods show it only once the overlay or guide is hidden and
		// no guide transition is running.
		this.openOverlayButton.setVisibility(View.GONE);

		this.nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goToNext();
			}
		});

		this.previousButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				goToPrevious();
			}
		});

		this.readMoreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openGuideOverlay();
			}
		});

		this.poseGuideView.setOnCloseClickedListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeGuideOverlay();
			}
		});

		return view;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		// Both values are read back in onCreateView when the fragment is recreated.
		outState.putBoolean(KEY_OVERLAY_VISIBLE, this.pager.isOverlayVisible());
		outState.putString(KEY_CURRENT_ITEM, this.pose.toPathString());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		getActivity().setTitle(this.category.getTitle());
	}

	// private methods ========================================================

	private void goToNext()
	{
		// There is no bounds check here: updatePoseOverlay hides the arrows at the ends, and
		// ViewPager clamps out-of-range items.
		this.pager.setCurrentItem(this.pager.getCurrentItem() + 1);
	}

	private void goToPrevious()
	{
		this.pager.setCurrentItem(this.pager.getCurrentItem() - 1);
	}

	private void openGuideOverlay()
	{
		this.displayingPoseGuide = true;

		final DefaultAnimationListener listener = new DefaultAnimationListener()
		{
			@Override
			public void onAnimationEnd(final Animation animation)
			{
				toggleGuideView(true, null);

				PoseFragment.this.displayingPoseGuide = false;
			}
		};

		// A visible overlay fades out first and the guide appears when that fade ends; otherwise
		// the listener is called directly with a null animation.
		if (this.overlay.getVisibility() == View.VISIBLE)
			toggleOverlay(true, listener);
		else
			listener.onAnimationEnd(null);
	}

	private void closeGuideOverlay()
	{
		this.displayingOverlay = true;

		toggleGuideView(true, new DefaultAnimationListener()
		{
			@Override
			public void onAnimationEnd(final Animation animation)
			{
				// Runs only after the guide's fade-out ends, so the overlay returns once the guide
				// is gone.
				toggleOverlay(true, new DefaultAnimationListener()
				{
					@Override
					public void onAnimationEnd(final Animation animation)
					{
						PoseFragment.this.displayingOverlay = false;
					}
				});
			}
		});
	}

	private void updatePoseOverlay(final Image poseImage)
	{
		// The favorite flag loads in a background task, and onPostExecute sets the toggle on the
		// UI thread.
		final ImageDataLoaderTask dataTask = new ImageDataLoaderTask(poseImage, getActivity())
		{
			@Override
			protected void onPostExecute(ImageData result)
			{
				PoseFragment.this.favoriteButton.setChecked(result.favorite);
			}
		};

		dataTask.execute();

		// nullToEmpty lets an image with no description or guide render as empty text.
		final Spanned descriptionSpan = Html.fromHtml(Strings.nullToEmpty(poseImage.getDescription()));
		final Spanned guideSpan = Html.fromHtml(Strings.nullToEmpty(poseImage.getGuide()));

		// Shown only when the rendered guide has more than 100 characters, e.g. 101 shows it and
		// 100 does not; INVISIBLE keeps the layout space.
		this.readMoreButton.setVisibility(guideSpan.length() > 100 ? View.VISIBLE : View.INVISIBLE);
		this.previousButton.setVisibility(this.pager.getCurrentItem() > 0 ? View.VISIBLE : View.INVISIBLE);
		// Next shows only if another item follows: with a count of 5 and item 4, 5 > 5 is false,
		// so it is hidden on the last page.
		this.nextButton.setVisibility(this.pager.getAdapter().getCount() > this.pager.getCurrentItem() + 1 ? View.VISIBLE : View.INVISIBLE);
		this.titleView.setText(poseImage.getTitle());
		// The divider appears only when the rendered description has at least one character.
		this.divider.setVisibility(descriptionSpan == null || descriptionSpan.length() == 0 ? View.INVISIBLE : View.VISIBLE);
		this.descriptionView.setText(descriptionSpan);

		this.poseGuideView.setPoseImage(poseImage);
	}

	/**
	 * Public entry point, also used by the pager's tap listener; it always animates.
	 */
	public void toggleOverlay()
	{
		toggleOverlay(true, null);
	}

	private void toggleGuideView(final boolean animate, final Animation.AnimationListener listener)
	{
		Animation animation = null;

		// Flips the guide's visibility; the listener is attached only when an animation is
		// created, so with animate false it never fires.
		if (this.poseGuideView.getVisibility() != View.VISIBLE)
		{
			this.poseGuideView.setVisibility(View.VISIBLE);
			this.openOverlayButton.setVisibility(View.INVISIBLE);

			if (animate)
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		}
		else
		{
			this.poseGuideView.setVisibility(View.INVISIBLE);

			if (!this.displayingOverlay)
				this.openOverlayButton.setVisibility(View.VISIBLE);

			if (animate)
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		}

		if (animation != null)
		{
			if (listener != null)
				animation.setAnimationListener(listener);

			this.poseGuideView.startAnimation(animation);
		}
	}

	private void toggleOverlay(final boolean animate, final Animation.AnimationListener listener)
	{
		// The flag flips first; the view changes only if its visibility disagrees with the new
		// flag, and otherwise no animation runs and the listener is not called.
		this.displayOverlay = !this.displayOverlay;

		Animation animation = null;

		if (this.displayOverlay && this.overlay.getVisibility() != View.VISIBLE)
		{
			this.overlay.setVisibility(View.VISIBLE);
			this.openOverlayButton.setVisibility(View.INVISIBLE);

			if (animate)
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		}
		else if (!this.displayOverlay && this.overlay.getVisibility() == View.VISIBLE)
		{
			if (animate)
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

			this.overlay.setVisibility(View.INVISIBLE);

			// While the guide is opening, the overlay hides to make room for it, so
			// openOverlayButton stays hidden.
			if (!this.displayingPoseGuide)
				this.openOverlayButton.setVisibility(View.VISIBLE);
		}

		if (animation != null)
		{
			if (listener != null)
				animation.setAnimationListener(listener);

			this.overlay.startAnimation(animation);
		}
	}
}
