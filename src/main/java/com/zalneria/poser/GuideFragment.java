/*
 * Lists the guides known to the application's module manager and reports a tapped guide to the
 * host activity. The host must implement OnGuideClickedListener, since onAttach casts the activity
 * to it. The inflater captured in onCreateView is reused by the adapter to build rows. The adapter
 * and click handler are set in onActivityCreated, after the list view has been found.
 */
package com.zalneria.poser;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneria.poser.module.Guide;
import com.zalneria.poser.module.ModuleManager;

import java.util.List;

public class GuideFragment extends Fragment
{
    public interface OnGuideClickedListener
    {
        public void onGuideClicked(Guide guide);
    }

    private ListView guideList;
    /**
     * Kept from onCreateView so the list adapter can inflate new rows.
     */
    private LayoutInflater layoutInflator;
    private OnGuideClickedListener listener;


    private AdapterView.OnItemClickListener onGuideClickedListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId)
        {
            // The item comes from the list's adapter, so it is the Guide at the tapped position.
            Guide clickedGuide = (Guide)guideList.getItemAtPosition(position);
            listener.onGuideClicked(clickedGuide);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        layoutInflator = inflater;
        View root = inflater.inflate(R.layout.guide_fragment, container, false);
        guideList = (ListView)root.findViewById(R.id.guides);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        ModuleManager moduleManager = PoserApplication.getApplication(getActivity()).getModuleManager();
        List<Guide> guides = moduleManager.listGuides();
        GuideListAdapter adapter = new GuideListAdapter(guides);
        guideList.setAdapter(adapter);
        guideList.setOnItemClickListener(onGuideClickedListener);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement the listener
        // interface.
        listener = (OnGuideClickedListener)activity;
    }

    private class GuideListAdapter extends ArrayAdapter<Guide>
    {
        public GuideListAdapter(List<Guide> guides)
        {
            // The title view id tells the base ArrayAdapter where its text goes, but getView below
            // builds and fills each row itself.
            super(GuideFragment.this.getActivity(), R.layout.guide_list_item, R.id.guide_title, guides);
        }

        @Override
        public View getView(int position, View guideView, ViewGroup parent)
        {
            ViewHolder holder;

            // A recycled row already carries its holder as its tag, so the view lookups run only
            // when a row is first inflated.
            if (guideView == null)
            {
                guideView = layoutInflator.inflate(R.layout.guide_list_item, null);
                holder = new ViewHolder();
                holder.title = (TextView)guideView.findViewById(R.id.guide_title);
                holder.teaser = (TextView)guideView.findViewById(R.id.guide_teaser);
                guideView.setTag(holder);
            }
            else
            {
                holder  = (ViewHolder)guideView.getTag();
            }

            Guide guide = this.getItem(position);

            holder.title.setText(guide.getTitle());
            holder.teaser.setText(guide.getSummary());

            return guideView;
        }
    }

    private class ViewHolder
    {
        private TextView title;
        private TextView teaser;
    }
}
