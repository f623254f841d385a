/*
 * ListView adapter for staff rows: each row shows a person's name and phone, and a button labelled
 * with the isEnabled string. Pressing the button records the row index on the hosting
 * PersonCenterSystemManage and asks it to change that person's status through the shared
 * RemoteServiceManager; tapping elsewhere on the row opens EmployeeDetailsActivity with the person
 * serialised to JSON under "PersonInfo". The context must be that activity, or the cast in the
 * button handler throws.
 */
package velriro.com.clh_hypostatic_store.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.shop.bean.ShopPersonInfo;
import com.google.gson.Gson;

import java.util.List;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.activity.EmployeeDetailsActivity;
import velriro.com.clh_hypostatic_store.activity.PersonCenterSystemManage;
import velriro.com.clh_hypostatic_store.component.RemoteServiceManager;

/** Rows of PersonCenterSystemManage's staff list; the list is the caller's, kept by reference. */
public class SystrmEmployeeAdpter extends BaseAdapter
{
    private final Context context;
    private final List<ShopPersonInfo> list;
    private final RemoteServiceManager remote;

    public SystrmEmployeeAdpter(Context context, List<ShopPersonInfo> list, RemoteServiceManager remote)
    {
        this.context = context;
        this.list = list;
        this.remote = remote;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the ListView asks for no rows and never reaches getItem
        // or getView.
        return list == null ? 0 : list.size();
    }

    @Override
    public ShopPersonInfo getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row position doubles as the id, so ids follow positions and change when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Recycled rows reuse the holder kept in their tag, avoiding repeated findViewById
        // lookups.
        if (convertView == null)
        {
            // Passing parent with attachToRoot false applies the row's layout params without
            // adding it to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.system_employee_item, parent, false);
            holder = new ViewHolder();
            holder.tv_employee_name = (TextView) convertView.findViewById(R.id.tv_employee_name);
            holder.tv_employee_phone = (TextView) convertView.findViewById(R.id.tv_employee_phone);
            holder.bt_permission = (Button) convertView.findViewById(R.id.bt_permission);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        final ShopPersonInfo info = list.get(position);
        holder.tv_employee_name.setText(info.name);
        holder.tv_employee_phone.setText(info.phone);
        holder.bt_permission.setText(info.isEnabled);
        // Listeners are reset on every bind so a recycled row acts on its current person, not the
        // one it showed before.
        holder.bt_permission.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // pos first: the reply handler flips the label of that row.
                PersonCenterSystemManage host = (PersonCenterSystemManage) context;
                host.pos = position;
                host.setShopPersonStatus(remote, info.id);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, EmployeeDetailsActivity.class);
                // The person travels as a JSON string; a new Gson is made per click.
                intent.putExtra("PersonInfo", new Gson().toJson(info));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the three child views of one row layout.
     */
    private static class ViewHolder
    {
        TextView tv_employee_name;
        TextView tv_employee_phone;
        Button bt_permission;
    }
}
