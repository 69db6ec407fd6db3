package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the appcompat-v7 AppCompatActivity, which no registry serves: a platform Activity
 * whose support action bar is the platform action bar.
 */
public class AppCompatActivity extends Activity
{
	public void setSupportActionBar(Toolbar toolbar)
	{
		setActionBar(toolbar);
	}
}
