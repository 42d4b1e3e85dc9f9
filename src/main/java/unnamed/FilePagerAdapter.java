package unnamed;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.media.bestrecorder.audiorecorder.player.DetailFragment;
import com.media.bestrecorder.audiorecorder.player.PlaylistFragment;

/**
 * The player's pages: 0 the details, 1 the playlist. The pages are kept, so getItem returns the
 * instances the pager shows.
 */
public class FilePagerAdapter extends FragmentPagerAdapter {
    public final FragmentManager fragmentManager;
    public final Fragment[] pages = new Fragment[2];
    public int count;

    public FilePagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.fragmentManager = fm;
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        if (pages[position] == null) {
            pages[position] = position == 0 ? new DetailFragment() : new PlaylistFragment();
        }
        return pages[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore the pager hands back the fragments the manager recreated.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** Takes the pages the fragment manager recreated after a state restore. */
    public void restore() {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof DetailFragment) pages[0] = fragment;
            else if (fragment instanceof PlaylistFragment) pages[1] = fragment;
        }
    }
}
