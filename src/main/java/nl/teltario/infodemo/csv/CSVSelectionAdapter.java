/*
 * Adapter for the selection tab, with one row per value column showing a colour swatch, the header
 * text and a checkbox bound to that column's selected flag. The adapter's items are the header
 * strings. Row position p maps to data_list entry p+2 because the first two columns are not
 * listed. Each row view gets one ViewHolder and one checkbox listener. On every bind, the checkbox
 * tag is pointed at the row's current CSVData, so the listener updates the right column after
 * views are recycled.
 */
package nl.teltario.infodemo.csv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.teltario.infodemo.R;

public class CSVSelectionAdapter extends ArrayAdapter<String> {
  private final Context context;
  /**
   * Static, so every instance shares the list passed to the most recent constructor call.
   */
  private static ArrayList<CSVData> data_list;

  static class ViewHolder {
    public CheckBox checkbox;
    public ImageView image;
    public TextView  name;
  }

  public CSVSelectionAdapter(Context context, ArrayList<CSVData> dataList, ArrayList<String> headerList) {
    super(context, R.layout.row_csv_selections, headerList);
    this.context = context;
    data_list = dataList;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;

    if (rowView == null) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      rowView = inflater.inflate(R.layout.row_csv_selections, parent, false);
      final ViewHolder viewHolder = new ViewHolder();
      viewHolder.image = (ImageView) rowView.findViewById(R.id.imageView1);
      viewHolder.name  = (TextView)  rowView.findViewById(R.id.name);
      viewHolder.checkbox = (CheckBox) rowView.findViewById(R.id.check);
      viewHolder.checkbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          CSVData element = (CSVData) viewHolder.checkbox.getTag();
          element.setSelected(buttonView.isChecked());
          buttonView.setSoundEffectsEnabled(true);
          buttonView.playSoundEffect(1);
        }
      });
      rowView.setTag(viewHolder);
      // The tag is set before setChecked below because setChecked can fire the listener, which
      // writes to whatever CSVData the tag holds at that moment.
      viewHolder.checkbox.setTag( data_list.get(position+2) );
    } else {
      ViewHolder viewHolder = (ViewHolder) rowView.getTag();
      viewHolder.checkbox.setTag( data_list.get(position+2) );
    } 
    ViewHolder holder = (ViewHolder) rowView.getTag();
    // The '#' is stripped and the rest parsed as hex through Long, because ARGB values with a high
    // alpha byte exceed int range. For example, "#FF00FF00" parses to 4278255360, and the cast
    // keeps the 32-bit ARGB int.
    int color = (int)Long.parseLong( data_list.get(position+2).getColor().replaceAll("[#]", ""), 16);
    holder.image.setBackgroundColor(color);
    holder.name.setText( data_list.get(position+2).getHeader());
    // The checkbox is set from the column's own flag on each bind, so a recycled row never shows
    // the previous column's choice.
    boolean test = data_list.get(position+2).getSelected();
    if( test == false ) {
      holder.checkbox.setChecked(false);
    } else {
      holder.checkbox.setChecked(true);
    }
    
    return rowView;
  }
  
  /**
   * Returns the shared static list, whose selected flags the checkboxes have been changing.
   */
  public ArrayList<CSVData> getDataList() {
    return data_list;
  }
}
