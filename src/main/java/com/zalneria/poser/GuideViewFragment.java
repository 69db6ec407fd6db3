/*
 * Shows one guide's HTML file in a WebView, with the guide id carried in the fragment arguments,
 * so instances should be made through createFragment. On activity creation it looks up the guide
 * through the module manager, sets the activity title and loads the file.
 */
package com.zalneria.poser;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalneria.poser.module.Guide;
import com.zalneria.poser.module.ModuleManager;

public class GuideViewFragment extends Fragment
{
    private static final String ARG_GUIDE_ID = "GuideId";

    private WebView webView;

    /**
     * Keeping the id in the arguments lets it survive the system recreating the fragment.
     */
    public static GuideViewFragment createFragment(String guideId)
    {
        Bundle args = new Bundle();
        args.putString(ARG_GUIDE_ID, guideId);

        GuideViewFragment fragment = new GuideViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflator.inflate(R.layout.guide_view_fragment, container, false);
        webView = (WebView)root.findViewById(R.id.guide_web_view);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        PoserApplication application = PoserApplication.getApplication(getActivity());
        ModuleManager moduleManager = application.getModuleManager();
        String guideId = getArguments().getString(ARG_GUIDE_ID);
        Guide guide = moduleManager.findGuide(guideId);

        String title = getActivity().getString(R.string.guide_activity_title);
        getActivity().setTitle(title);

        // The File is turned into a file URI string so the WebView can load it from local storage.
        webView.loadUrl(guide.getHtmlFile().toURI().toString());

        super.onActivityCreated(savedInstanceState);
    }
}
