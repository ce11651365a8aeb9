/*
 * Shows a slide-in side panel, 320dp wide and full height, with a menu list and a WebView. On
 * construction it reads the item list and the URL array from the NB singleton, inflates the
 * layout, wires up the dismiss handlers, fills the list and loads the URL at index 0. Tapping a
 * row clears that row's red point and stores the selection in NB. The tap then loads the URL with
 * the same index, or calls BELSANO.QiYuonClick when a kefu appkey is set and the row is NB's kefu
 * row. setWindowAlpha animates the host Activity window between full and half alpha.
 */
package com.belsano.main;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belsano.manifest.R;

import java.util.List;

public class LeftPopupWindows extends PopupWindow {

    private Context context;
    private View mMenuView;
    private View.OnClickListener myOnClick;

    private ListView lv;
    private WebView wv;
    private ImageView ivBack;
    private NBMMListAdapter adapter;
    /**
     * Indexed by list position, so entry i is the page for row i; it must have an entry for every
     * position that loadNewUrl can receive, starting with 0.
     */
    private String[] mUrl;
    /**
     * The adapter is given this same reference, so red-point flags changed here show up after
     * notifyDataSetChanged.
     */
    private List<NBMMItemResp> listData;

    /**
     * The context must be an Activity because setWindowAlpha casts it to get the window to dim.
     */
    @SuppressLint("NewApi")
    public LeftPopupWindows(Activity context, View.OnClickListener myOnClick) {
        super(context);
        this.context = context;
        this.myOnClick = myOnClick;
        listData = NB.getInstance().getListData();
        mUrl = NB.getInstance().getmUrl();
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.nb_mm, null);
        //加载布局,包括ImageView、ListView、WebView
        this.setContentView(mMenuView);
        this.setAnimationStyle(R.style.AnimationLeftFade);//动画效果
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // dpToPx scales the width by screen density, e.g. 320dp at density 2.0 becomes 640px.
        this.setWidth(dpToPx(context, 320)); //设置窗体的宽度
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);//窗口高度铺满
        this.setFocusable(true); // 设置PopupWindow可获得焦点
        this.setBackgroundDrawable(new ColorDrawable(0x00000000)); // 实例化一个透明的ColorDrawable
        ivBack = (ImageView) mMenuView.findViewById(R.id.mm_im_back);//返回键
        lv = (ListView) mMenuView.findViewById(R.id.mm_ListV);//导航
        wv = (WebView) mMenuView.findViewById(R.id.mm_WebV);//webview
        ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            //点击菜单区域上方时关闭窗口并恢复背景透明度，触摸事件一律消费，不向下传递
            public boolean onTouch(View v, MotionEvent event) {
                // getTop is measured inside mMenuView, and the touch y is relative to mMenuView
                // too, so y < top means the touch was above the menu block.
                int top = mMenuView.findViewById(R.id.nbmm).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y < top) {
                    dismiss();
                    setWindowAlpha(false);
                }
                return true;
            }
        });
        listviewInit();
        webInit();
    }

    /**
     * 初始化listview
     */
    private void listviewInit() {
        adapter = new NBMMListAdapter(context, listData);
        lv.setAdapter(adapter);
        lv.setSelector(R.color.nb_mm_listview_item);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideRed(position);
                NB.getInstance().setSelectedItem(position);
                // Loads a page unless a kefu appkey is set and this row is the kefu row; in that
                // case the tap is handed to BELSANO instead of the WebView.
                if (NB.getInstance().getKefuAppkey().equals("") || NB.getInstance().getKefuI() != position) {
                    loadNewUrl(position);
                } else {
                    BELSANO.getInstance().QiYuonClick();
                }
            }
        });
    }

    /**
     * hideRed 隐藏小红点
     *
     * @param position 位置
     */
    private void hideRed(int position) {
        // Any exception, such as a position outside listData, is swallowed, and the list is left
        // unchanged.
        try {
            listData.get(position).setShowRedPoint(false);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    /**
     * showRed 设置小红点
     *
     * @param position 位置
     */
    private void showRed(int position) {
        try {
            listData.get(position).setShowRedPoint(true);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * showRed Kefu设置小红点
     */
    public void showKefuRed() {
        // Public entry point for marking the kefu row; it takes the index from NB, so a bad index
        // has no effect.
        try {
            showRed(NB.getInstance().getKefuI());
        } catch (Exception e) {
        }
    }

    /**
     * 初始化web
     */
    private void webInit() {
        // JavaScript is enabled for the pages, and a plain WebViewClient makes links open inside
        // this WebView rather than being passed to another app.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(0);
        wv.setWebViewClient(new WebViewClient());
        // The first row's page is shown before the user taps anything.
        loadNewUrl(0);
    }

    /**
     * @param position:Listview返回item对应的编号
     */
    private void loadNewUrl(int position) {
        // With no URL array, taps only update the red point and the selection, and the WebView
        // keeps its current page.
        if(mUrl!=null) {
            wv.loadUrl(mUrl[position]);
        }
    }

    /**
     * 设置屏幕背景透明度渐变
     *
     * @param show true变暗，false恢复
     */
    public void setWindowAlpha(boolean show) {
        // ValueAnimator first appears in Honeycomb, so on older platforms the window alpha is left
        // untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        final Activity activity = (Activity) context;
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        ValueAnimator animator;

        // Dimming is turned on for the Activity window itself, and the animated alpha below is
        // applied to that same window.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (show) {
            // Showing fades from 1.0 to 0.5 and hiding fades back, each over 400 ms; every frame
            // writes the current value into the same LayoutParams and reapplies it.
            animator = ValueAnimator.ofFloat(1.0f, 0.5f);
        } else {
            animator = ValueAnimator.ofFloat(0.5f, 1.0f);
        }

        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @TargetApi(11)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.alpha = (Float) animation.getAnimatedValue();
                window.setAttributes(lp);
            }
        });
        animator.start();
    }

    /**
     * 设备独立像素转换成设备像素
     *
     * @param context 环境上下文
     * @param dpValue 像素
     * @return 设备像素
     */
    private int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, so 5px instead of 4.
        return (int) (dpValue * scale + 0.5f);
    }
}
