/*
 * Shows shop messages as rows with title, content and an unread marker, and opens the detail
 * screen with the tapped message passed as JSON. The list is kept by reference, so the count and
 * rows follow the caller's list at display time. Inflated rows are recycled through a ViewHolder
 * stored as the view's tag.
 */
package velriro.com.clh_hypostatic_store.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorbebex.shopex.app.dto.shop.QueryShopMessageListOut;

import java.util.List;

import velriro.com.clh_hypostatic_store.R;
import velriro.com.clh_hypostatic_store.activity.PersonCenterMessageDetailsActivity;

public class MessageListAdapter extends BaseAdapter
{
    private Context ctx;
    private LayoutInflater inflate;
    private List<QueryShopMessageListOut.ShopMessageInfo> list;

    public MessageListAdapter(Context ctx, List<QueryShopMessageListOut.ShopMessageInfo> list)
    {
        this.ctx = ctx;
        this.list = list;
        this.inflate = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public QueryShopMessageListOut.ShopMessageInfo getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // views are looked up once. Otherwise the holder comes from the tag set at the end of this
        // method.
        if (convertView == null)
        {
            convertView = inflate.inflate(R.layout.person_center_message_item, null);
            holder = new ViewHolder();
            holder.tv_mes_title = (TextView) convertView.findViewById(R.id.tv_mes_title);
            holder.tv_mes_content = (TextView) convertView.findViewById(R.id.tv_mes_content);
            holder.tv_read = (TextView) convertView.findViewById(R.id.tv_read);
            holder.rl = (LinearLayout) convertView.findViewById(R.id.rl);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_mes_title.setText(list.get(position).title);
        holder.tv_mes_content.setText(list.get(position).content);
        // An isRead of "0" shows the unread marker and "1" hides it; any other value keeps
        // whatever visibility the recycled row last had.
        if ("0".equals(list.get(position).isRead))
        {
            holder.tv_read.setVisibility(View.VISIBLE);
        } else if ("1".equals(list.get(position).isRead))
        {
            holder.tv_read.setVisibility(View.GONE);
        }
        // 点击进入详情
        holder.rl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is replaced on every bind and captures this position, so a recycled
                // row opens the message it currently shows. The detail screen receives that
                // message as JSON under "ShopMessageInfo".
                Intent intent = new Intent(ctx, PersonCenterMessageDetailsActivity.class);
                intent.putExtra("ShopMessageInfo", new Gson().toJson(list.get(position)));
                ctx.startActivity(intent);
            }
        });

        // Setting the tag on every pass makes sure newly inflated rows carry their holder for
        // reuse.
        convertView.setTag(holder);

        return convertView;
    }

    class ViewHolder
    {
        private TextView tv_mes_title, tv_mes_content, tv_read;
        private LinearLayout rl;
    }
}
