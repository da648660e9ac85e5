/*
 * Shows recharge price options as RechargeCardPriceView cells built from a list of
 * BonusGoldEntity. getView writes each entry's price and gold amount and marks the cell at the
 * selected position. One shared focus flag is applied to every cell. The selection and focus
 * setters call notifyDataSetChanged, so visible cells are redrawn.
 */
package cn.tellanor.client.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.BonusGoldEntity;
import cn.tellanor.client.view.RechargeCardPriceView;

import java.util.ArrayList;
import java.util.List;

public class SmsRechargeAdapter extends BaseAdapter
{

	private List<BonusGoldEntity> mData;
	private Context mContext;
	private int mPriceSelectPostion = 0;
	private boolean mIsFocuse = false;

	public SmsRechargeAdapter(Context context)
	{
		this.mContext = context;
		mData = new ArrayList<BonusGoldEntity>();
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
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
		BonusGoldEntity paymentPrice = mData.get(position);

		// The amount from getRmb() is divided by 100 before it fills rmb_lab, so 600 shows as 6.
		priceView.SetRmbTv(String.format(mContext.getString(R.string.rmb_lab), paymentPrice.getRmb() / 100));
		priceView.setGoldTv(paymentPrice.getGold() + "");
		priceView.setSelectFlag(mPriceSelectPostion == position);
		priceView.setFocuseState(mIsFocuse);

		return view;
	}

	// getter and setter

	public boolean ismIsFocuse()
	{
		return mIsFocuse;
	}

	public List<BonusGoldEntity> getmData()
	{
		return mData;
	}

	public void setmData(List<BonusGoldEntity> mData)
	{
		// Only swaps the list reference and does not call notifyDataSetChanged, so the list is
		// redrawn only when the caller or another setter triggers a refresh.
		this.mData = mData;
	}

	public int getmPriceSelectPostion()
	{
		return mPriceSelectPostion;
	}

	public void setmIsFocuse(boolean pIsFocuse)
	{
		// Notifies only on an actual change, so setting the same focus state again causes no
		// redraw.
		if (mIsFocuse != pIsFocuse)
		{
			this.mIsFocuse = pIsFocuse;
			notifyDataSetChanged();
		}
	}

	public void setmPriceSelectPostion(int pPriceSelectPostion)
	{
		this.mPriceSelectPostion = pPriceSelectPostion;
		notifyDataSetChanged();
	}

}
