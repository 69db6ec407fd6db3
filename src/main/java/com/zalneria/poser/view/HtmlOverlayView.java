/*
 * A panel with a title, a close button and a WebView showing HTML content. Text comes from XML
 * attributes or from setters, and each setter stores its value and refreshes only its own child
 * view. Construction refreshes all three views after setupView has looked them up. The content is
 * wrapped in a page whose stylesheet depends on screen size, then loaded against the module
 * directory so relative links resolve there.
 */
package com.zalneria.poser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalneria.poser.PoserApplication;
import com.zalneria.poser.R;

import java.net.URI;

public class HtmlOverlayView extends FrameLayout {

    public HtmlOverlayView(Context context) {
        super(context);

        // setupView must run first, since updateView uses the child views it finds.
        setupView(context);
        updateView();
    }

    public HtmlOverlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Attributes missing from the XML read as null, which leaves the title and button text
        // empty and the content body blank.
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.HtmlOverlayView);

        titleText = attributes.getString(R.styleable.HtmlOverlayView_titleText);
        closeButtonText = attributes.getString(R.styleable.HtmlOverlayView_closeButtonText);
        content = attributes.getString(R.styleable.HtmlOverlayView_content);

        attributes.recycle();

        setupView(context);
        updateView();
    }

    public void setCloseButtonText(String closeButtonText) {
        this.closeButtonText = closeButtonText;
        updateView(UpdateView.closeButtonView);
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        updateView(UpdateView.titleView);
    }

    public void setContent(String content) {
        this.content = content;
        updateView(UpdateView.contentView);
    }

    public void setCloseClickedListener(OnClickListener listener) {
        // The listener is read at click time, so it can be set or replaced after the view is
        // built; null makes the close button do nothing.
        this.closeClickedListener = listener;
    }

    private void setupView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.html_overlay_view, this, true);

        this.titleView = (TextView) findViewById(R.id.title_text);
        this.closeButton = (Button) findViewById(R.id.close_button);
        this.contentView = (WebView) findViewById(R.id.content_view);

        // This internal handler is attached once and forwards each click to whichever listener is
        // current.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeClickedListener != null) {
                    closeClickedListener.onClick(view);
                }
            }
        });
    }

    private void updateView() {
        updateView(UpdateView.allViews);
    }

    @SuppressLint("NewApi")
    private void updateView(UpdateView updateView) {

        if (updateView == UpdateView.allViews || updateView == UpdateView.closeButtonView) {
            closeButton.setText(closeButtonText);
        }

        if (updateView == UpdateView.allViews || updateView == UpdateView.titleView) {
            titleView.setText(titleText);
        }

        if (updateView == UpdateView.allViews || updateView == UpdateView.contentView) {

            StringBuilder contentBuilder = new StringBuilder();

            PoserApplication application = PoserApplication.getApplication(getContext());
            // The module path serves as the base URL for the loaded data, so relative links such
            // as the stylesheet href resolve against it.
            URI contentBaseUri = application.getModuleManager().getModulePath().toURI();

            contentBuilder.append("<html><head>");

            // Large and extra-large screens get large-style.css; every other size gets style.css.
            switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    contentBuilder.append("<link rel='stylesheet' href='Styles/large-style.css'/>");
                    break;

                default:
                    contentBuilder.append("<link rel='stylesheet' href='Styles/style.css'/>");
                    break;
            }

            contentBuilder.append("</head><body style=\"background-color: transparent;\">");
            // Null content yields an empty body instead of the text "null".
            if (content != null) {
                contentBuilder.append(content);
            }
            contentBuilder.append("</body></html>");

            String html = contentBuilder.toString();
            contentView.loadDataWithBaseURL(contentBaseUri.toString(), html, "text/html", null, null);
            // Together with the transparent body style, this lets whatever lies behind the overlay
            // show through the web content.
            contentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            // Render the web view with a software layer
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                // setLayerType exists only from API 11, so the version check guards it and the
                // NewApi lint warning is suppressed for this method.
                contentView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * Selects which child views updateView refreshes; allViews refreshes all three.
     */
    private static enum UpdateView {
        allViews,
        closeButtonView,
        titleView,
        contentView
    }

    private Button closeButton;
    private String closeButtonText;
    private OnClickListener closeClickedListener;
    private String content;
    private WebView contentView;
    private String titleText;
    private TextView titleView;
}
