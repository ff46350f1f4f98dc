/*
 * Feeds a list of saved logins to a list view. Each row shows one entry's getU() text, and a tap
 * on that text is reported by position to the listener set through setOnTvClickListener.
 */
package com.fenledor.mobile.activity.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenledor.mobile.entity.LoginInfo;
import com.fenledor.mobile.utils.ZwUtils;

import java.util.List;

/**
 * 已保存账号的下拉列表: 每行显示一个账号, 点击一行回调 onTvClick(position).
 */
public class UserListAdapter extends BaseAdapter {

    public interface OnTvClickListener {
        void onTvClick(int position);
    }

    private Context context;
    private List<LoginInfo> list;
    private OnTvClickListener onTvClickListener;

    public UserListAdapter(Context context, List<LoginInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnTvClickListener(OnTvClickListener listener) {
        this.onTvClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(ZwUtils.addRInfo("layout", "fenledor_item_login_user"), parent, false);
        }
        TextView tvUser = view.findViewById(ZwUtils.addRInfo("id", "fenledor_tv_item_login_user"));
        tvUser.setText(list.get(position).getU());
        // Set again on every bind because rows are recycled through convertView; a reused row
        // would otherwise report the position it first showed.
        tvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (onTvClickListener != null) {
                    onTvClickListener.onTvClick(position);
                }
            }
        });
        return view;
    }
}
