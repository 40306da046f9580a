/*
 * Lists ZCAndPTType choices as check boxes whose tick mirrors each item's isSelected flag. A tap
 * flips the flag on the item object in the caller's list and redraws. getSelected later reads
 * those flags back, so the selection lives in the list the caller supplied and not in the adapter.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCAndPTType;

import java.util.ArrayList;
import java.util.List;

/**
 * The errand sub-types a new driver can offer, in a row; a tap toggles a type's isSelected.
 */
public class PtTypeAdapter extends RecyclerView.Adapter<PtTypeAdapter.PtTypeHolder> {
    private Context context;
    private List<ZCAndPTType> types = new ArrayList<>();

    public PtTypeAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ZCAndPTType> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    /** The ticked types, in list order. */
    public List<ZCAndPTType> getSelected() {
        // Builds a new list on each call. It is empty when nothing is ticked or when setData was
        // never called.
        List<ZCAndPTType> selected = new ArrayList<>();
        for (ZCAndPTType type : types) {
            if (type.isSelected) {
                selected.add(type);
            }
        }
        return selected;
    }

    @Override
    public PtTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.pt_type_item, null);
        return new PtTypeHolder(view);
    }

    @Override
    public void onBindViewHolder(PtTypeHolder holder, int position) {
        final ZCAndPTType type = types.get(position);
        holder.name.setText(type.typeName);
        holder.name.setChecked(type.isSelected);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the model and then redraws every row, so the box is always set from
                // isSelected. A recycled holder therefore never keeps another item's tick.
                type.isSelected = !type.isSelected;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    static class PtTypeHolder extends RecyclerView.ViewHolder {
        CheckBox name;

        PtTypeHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.pt_type_name);
        }
    }
}
