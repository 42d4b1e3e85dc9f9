/*
 * Wires ListFileActivity to its layout. The constructor looks up every required view by id and
 * stores fifteen of them in the activity's fields. It also attaches debounced click listeners that
 * call the activity's OnClick handlers, keeping each clicked view in a field of its own. unbind
 * reverses this only once: it nulls the activity's fields and detaches all eighteen listeners, and
 * a second call throws.
 */
package com.media.bestrecorder.audiorecorder.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.media.bestrecorder.audiorecorder.R;

public class ListFileActivity_ViewBinding implements Unbinder {
  public ListFileActivity target;

  /**
   * These eighteen fields keep each view that got a click listener. Views such as the recycle bin
   * or the sort rows have no field on the activity, so unbind could not reach them otherwise.
   */
  public View viewEdtSearch;

  public View viewImageSearch;

  public View viewBtnSearch;

  public View viewCtrlClose;

  public View viewBtnEdit;

  public View viewBtnRename;

  public View viewRecycleBin;

  public View viewBtnMenu;

  public View viewSort;

  public View viewCtrlDelete;

  public View viewCtrlShare;

  public View viewCtrlPlay;

  public View viewSortByDate;

  public View viewSortByName;

  public View viewSortBySize;

  public View viewSortAscending;

  public View viewSortDescending;

  public View viewRemoveAds;

  public ListFileActivity_ViewBinding(final ListFileActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and the method; ButterKnife puts it in the exception
    // thrown when the id is not found.
    view = Utils.findRequiredView(source, R.id.edt_seach, "field 'edtSearch' and method 'OnClickEditSearch'");
    // castView reuses the view found above, so one lookup serves both the field and the listener;
    // a view of a type other than EditText throws.
    target.edtSearch = Utils.castView(view, R.id.edt_seach, "field 'edtSearch'", EditText.class);
    viewEdtSearch = view;
    // DebouncingOnClickListener shares one enabled flag among all its instances and re-enables it
    // on the next posted frame, so a second tap on any bound view before then is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickEditSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_search, "field 'imageSearch' and method 'OnClickCloseSearch'");
    target.imageSearch = Utils.castView(view, R.id.image_search, "field 'imageSearch'", ImageView.class);
    viewImageSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickCloseSearch();
      }
    });
    // popupSort is taken as a plain View, with no type check.
    target.popupSort = Utils.findRequiredView(source, R.id.layout_sort_option, "field 'popupSort'");
    target.imgSortAscending = Utils.findRequiredViewAsType(source, R.id.image_sort_ascending, "field 'imgSortAscending'", ImageView.class);
    target.imgSortDescending = Utils.findRequiredViewAsType(source, R.id.image_sort_descending, "field 'imgSortDescending'", ImageView.class);
    target.totalFiles = Utils.findRequiredViewAsType(source, R.id.total_files, "field 'totalFiles'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'mBtnSearch' and method 'OnClickSearch'");
    target.mBtnSearch = Utils.castView(view, R.id.btn_search, "field 'mBtnSearch'", ImageView.class);
    viewBtnSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickSearch();
      }
    });
    target.popupMenu = Utils.findRequiredView(source, R.id.layout_menu_option, "field 'popupMenu'");
    target.mViewCtrlItem = Utils.findRequiredView(source, R.id.view_control_item, "field 'mViewCtrlItem'");
    target.tvCountChecked = Utils.findRequiredViewAsType(source, R.id.ctrl_tv_count, "field 'tvCountChecked'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.listview_file, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ctrl_close, "field 'closeCtrl' and method 'OnClickCtrlClose'");
    target.closeCtrl = Utils.castView(view, R.id.ctrl_close, "field 'closeCtrl'", TextView.class);
    viewCtrlClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickCtrlClose();
      }
    });
    // The banner container is bound as a ViewGroup with no listener.
    target.viewAds = Utils.findRequiredViewAsType(source, R.id.ll_ads_banner, "field 'viewAds'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_edit, "field 'btnEdit' and method 'OnClickEdit'");
    target.btnEdit = Utils.castView(view, R.id.btn_edit, "field 'btnEdit'", ImageView.class);
    viewBtnEdit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_rename, "field 'btnRename' and method 'OnClickRename'");
    target.btnRename = Utils.castView(view, R.id.btn_rename, "field 'btnRename'", ImageView.class);
    viewBtnRename = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickRename();
      }
    });
    // Only a method is bound here: the recycle bin view is kept in viewRecycleBin for unbind and
    // is never given to the activity.
    view = Utils.findRequiredView(source, R.id.tv_recycle_bin, "method 'OnClickTrash'");
    viewRecycleBin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickTrash();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_menu, "method 'OnClickMenu'");
    viewBtnMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sort, "method 'OnClickSort'");
    viewSort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickSort();
      }
    });
    view = Utils.findRequiredView(source, R.id.ctrl_delete, "method 'OnClickDeleteChecked'");
    viewCtrlDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickDeleteChecked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ctrl_share, "method 'OnClickShare'");
    viewCtrlShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // OnClickShare is the one handler that receives the clicked view; the others take no
        // argument.
        target.OnClickShare(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ctrl_play, "method 'OnClickPlay'");
    viewCtrlPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickPlay();
      }
    });
    // The date, name and size rows and the ascending and descending rows each get a separate
    // listener and handler. The image fields for the two order rows were bound earlier from
    // different ids.
    view = Utils.findRequiredView(source, R.id.layout_sort_by_date, "method 'OnClickSortDate'");
    viewSortByDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickSortDate();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_sort_by_name, "method 'OnClickSortName'");
    viewSortByName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickSortName();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_sort_by_size, "method 'OnClickSortSize'");
    viewSortBySize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickSortSize();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_sort_ascending, "method 'OnClickSortAscending'");
    viewSortAscending = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickSortAscending();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_sort_descending, "method 'OnClickSortDescending'");
    viewSortDescending = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickSortDescending();
      }
    });
    // tv_remove_ads calls OnClickRemove; like the other method-only bindings, it leaves no field
    // on the activity.
    view = Utils.findRequiredView(source, R.id.tv_remove_ads, "method 'OnClickRemove'");
    viewRemoveAds = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClickRemove();
      }
    });
  }

  @Override
  public void unbind() {
    ListFileActivity target = this.target;
    // Clearing target first makes a second unbind throw here, rather than failing on the view
    // fields below, which are already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields go null, so code in ListFileActivity that reads them after unbinding
    // would see null.
    target.edtSearch = null;
    target.imageSearch = null;
    target.popupSort = null;
    target.imgSortAscending = null;
    target.imgSortDescending = null;
    target.totalFiles = null;
    target.mBtnSearch = null;
    target.popupMenu = null;
    target.mViewCtrlItem = null;
    target.tvCountChecked = null;
    target.mRecyclerView = null;
    target.closeCtrl = null;
    target.viewAds = null;
    target.btnEdit = null;
    target.btnRename = null;

    // The anonymous listeners capture target, so removing them from the views drops the views'
    // path back to the activity; each field is then nulled.
    viewEdtSearch.setOnClickListener(null);
    viewEdtSearch = null;
    viewImageSearch.setOnClickListener(null);
    viewImageSearch = null;
    viewBtnSearch.setOnClickListener(null);
    viewBtnSearch = null;
    viewCtrlClose.setOnClickListener(null);
    viewCtrlClose = null;
    viewBtnEdit.setOnClickListener(null);
    viewBtnEdit = null;
    viewBtnRename.setOnClickListener(null);
    viewBtnRename = null;
    viewRecycleBin.setOnClickListener(null);
    viewRecycleBin = null;
    viewBtnMenu.setOnClickListener(null);
    viewBtnMenu = null;
    viewSort.setOnClickListener(null);
    viewSort = null;
    viewCtrlDelete.setOnClickListener(null);
    viewCtrlDelete = null;
    viewCtrlShare.setOnClickListener(null);
    viewCtrlShare = null;
    viewCtrlPlay.setOnClickListener(null);
    viewCtrlPlay = null;
    viewSortByDate.setOnClickListener(null);
    viewSortByDate = null;
    viewSortByName.setOnClickListener(null);
    viewSortByName = null;
    viewSortBySize.setOnClickListener(null);
    viewSortBySize = null;
    viewSortAscending.setOnClickListener(null);
    viewSortAscending = null;
    viewSortDescending.setOnClickListener(null);
    viewSortDescending = null;
    viewRemoveAds.setOnClickListener(null);
    viewRemoveAds = null;
  }
}
