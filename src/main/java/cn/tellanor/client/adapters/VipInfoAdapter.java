/*
 * Lists VIP purchase plans as RechargeCardPriceView cells built from VipInfoEntity items. setDatas
 * stores the plans, preselects the last one and remembers the first plan whose duration is
 * 24*3600*31 as the one-month reference. getView labels each cell, marks the selected one and,
 * when that reference exists, shows how much gold a longer plan saves. The focus and selection
 * setters redraw the list on change, and getSelectEntity reports the chosen plan.
 */
package cn.tellanor.client.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.VipInfoEntity;
import cn.tellanor.client.view.RechargeCardPriceView;

import java.util.ArrayList;
import java.util.List;

public class VipInfoAdapter extends BaseAdapter
{
	private Context mContext;
	private List<VipInfoEntity> datas;
	private boolean isFocuse = false;

	private int mVipInfoSelectPostion = 0;
	/**
	 * The one-month plan found by setDatas, used as the per-month price in the savings tip; it
	 * stays null until such a plan is seen.
	 */
	private VipInfoEntity m1MonthEntity = null;

	public VipInfoAdapter(Context pContext)
	{
		this.datas = new ArrayList<VipInfoEntity>();
		this.mContext = pContext;
	}

	@Override
	public int getCount()
	{
		return datas.size();
	}

	public List<VipInfoEntity> getDatas()
	{
		return datas;
	}

	@Override
	public Object getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public VipInfoEntity getSelectEntity()
	{
		// Falls back to the first plan when the stored index is past the end; for example, index 3
		// with two plans returns item 0. An empty list returns null.
		if (datas != null && datas.size() > 0)
		{
			if (mVipInfoSelectPostion < datas.size())
			{
				return datas.get(mVipInfoSelectPostion);
			}else {
				return datas.get(0);
			}

		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		View view = null;

		if (convertView == null)
		{
			view = new RechargeCardPriceView(mContext);
		} else
		{
			view = convertView;
		}
		RechargeCardPriceView priceView = (RechargeCardPriceView) view;
		VipInfoEntity paymentPrice = datas.get(position);

		// An empty name is replaced by a month count: deadline_time_increase divided by 2,678,400
		// and cast to int, so 8,035,200 gives 3.
		priceView.SetRmbTv("".equals(paymentPrice.getName()) ? String.format(mContext.getString(R.string.int_month_lab), (int) (paymentPrice.getDeadline_time_increase() / (24 * 3600 * 31))) : paymentPrice.getName());
		priceView.setGoldTv(paymentPrice.getGold() + "");
		priceView.setSelectFlag(mVipInfoSelectPostion == position);
		priceView.setFocuseState(isFocuse);

		if (m1MonthEntity != null)
		{
			// Savings are the one-month gold times the month count minus this plan's gold. With 30
			// gold per month and a 3-month plan at 80, tipsGold is 10. A result of zero or less
			// hides the tip.
			int tipsGold = m1MonthEntity.getGold() * (int) (paymentPrice.getDeadline_time_increase() / (24 * 3600 * 31)) - paymentPrice.getGold();
			priceView.setTips(tipsGold > 0 ? String.format(mContext.getString(R.string.buyvip_save_gold_tips), tipsGold) : null);
		} else
		{
			priceView.setTips(null);
		}

		return view;
	}

	// getter and setter

	public boolean isFocuse()
	{
		return isFocuse;
	}

	public void setDatas(List<VipInfoEntity> datas)
	{
		this.datas = datas;
		if (this.datas == null)
		{
			this.datas = new ArrayList<VipInfoEntity>();
		}else {
			// Selects the last plan by default. An empty list gives -1, but getSelectEntity
			// returns null first because of its size check.
			mVipInfoSelectPostion=datas.size()-1;
		}
		for (int i = 0; i < this.datas.size(); i++)
		{
			VipInfoEntity entity = this.datas.get(i);
			if (entity.getDeadline_time_increase() == 24 * 3600 * 31)
			{
				m1MonthEntity = entity;
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void setFocuse(boolean isFocuse)
	{
		if (this.isFocuse != isFocuse)
		{
			this.isFocuse = isFocuse;
			notifyDataSetChanged();
		}
	}

	public int getmVipInfoSelectPostion()
	{
		return mVipInfoSelectPostion;
	}

	public void setmVipInfoSelectPostion(int mVipInfoSelectPostion)
	{
		// Selecting a plan also turns focus on, but a redraw happens only when the index actually
		// changes.
		if (!isFocuse)
		{
			isFocuse = true;
		}
		if (this.mVipInfoSelectPostion != mVipInfoSelectPostion)
		{
			this.mVipInfoSelectPostion = mVipInfoSelectPostion;
			notifyDataSetChanged();
		}

	}

}
