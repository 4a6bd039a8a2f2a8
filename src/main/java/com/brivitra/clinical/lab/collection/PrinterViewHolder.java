/*
 * Renders the printer row. It shows the printer name, or a select prompt based on the requirement
 * given at construction, and toggles a required marker and an arrow. It also sets the name as the
 * label tooltip and forwards label taps to the delegate. Views are looked up once in the
 * constructor, and bind can be called repeatedly on a recycled holder.
 */
package com.brivitra.clinical.lab.collection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.lab.model.PrinterRequirement;
import com.brivitra.haiku.android.text.AccessibilityUtils;
import com.brivitra.rover.printerselection.LabRecord;

import app.shared.lab.ui.R;
import app.alerts.core.LabDialogs;
import app.core.graphics.ColorUtils;

public final class PrinterViewHolder extends RecyclerView.ViewHolder {
   private final View printerLayout;
   private final Context context;
   private final PrinterRequirement printerRequirement;
   private final PrinterClickListener delegate;
   private final LinearLayout labelLayout;
   private final ImageView requiredIcon;
   private final TextView printerText;
   private final ImageView arrowIcon;

   private void setRequiredVisible(boolean isVisible) {
      ImageView icon = this.requiredIcon;
      icon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
   }

   /**
    * A null printer or an empty name produces an empty tooltip, which clears any tooltip left from
    * a previous bind.
    */
   private void setPrinterName(LabRecord printer) {
      StringBuilder builder = new StringBuilder();
      String printerName;
      if (!TextUtils.isEmpty(printer != null ? printer.getName() : null)) {
         if (printer != null) {
            printerName = printer.getName();
         } else {
            printerName = null;
         }

         builder.append(printerName);
      }

      AccessibilityUtils.setTooltip(this.labelLayout, builder.toString());
   }

   public final void bind(LabRecord printer, PrinterRequirement printerStatus, boolean isFromCollectionPrinter) {
      String printerName = null;
      boolean hasPrinterName = false;
      if (printer != null) {
         printerName = printer.getName();
      }

      // The prompt depends on the requirement fixed at construction. For a value other than
      // Optional or Required, the text and color are left as the previous bind set them.
      if (TextUtils.isEmpty(printerName)) {
         if (this.printerRequirement == PrinterRequirement.Optional) {
            printerText.setText(context.getString(R.string.printer_select_optional));
            printerText.setTextColor(printerLayout.getResources().getColor(R.color.ac2_disabledItemColor));
         } else if (this.printerRequirement == PrinterRequirement.Required) {
            printerText.setText(context.getString(R.string.printer_select_required));
            printerText.setTextColor(printerLayout.getResources().getColor(R.color.ac2_disabledItemColor));
         }
      } else {
         printerText.setText(printerName);
         printerText.setTextColor(printerLayout.getResources().getColor(R.color.ac2_primary_font));
      }

      // The marker uses the per-bind printerStatus, not the constructor's requirement. It is shown
      // only when the status is Required and no name exists; a null printer with Required status
      // shows it.
      if (printerStatus == PrinterRequirement.Required && TextUtils.isEmpty(printerName)) {
         hasPrinterName = true;
      }

      this.setRequiredVisible(hasPrinterName);
      this.setPrinterName(printer);
      // The arrow is hidden when the row comes from the collection printer.
      this.arrowIcon.setVisibility(isFromCollectionPrinter ? View.GONE : View.VISIBLE);
      labelLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            delegate.onPrinterClicked();
         }
      });
      // The shadow gradient runs from the platform darker gray to the themed disabled background
      // and is rebuilt on each bind.
      View shadowView = this.printerLayout.findViewById(R.id.shadowView);
      Drawable gradient = LabDialogs.createGradient(this.printerLayout.getResources().getColor(android.R.color.darker_gray), ColorUtils.getThemeColor(this.context, R.attr.ac2_background_disabled));
      shadowView.setBackground(gradient);
   }

   public PrinterViewHolder(View printerLayout, Context context, PrinterRequirement printerRequirement, PrinterClickListener delegate) {
      super(printerLayout);
      this.printerLayout = printerLayout;
      this.context = context;
      this.printerRequirement = printerRequirement;
      this.delegate = delegate;
      View view = printerLayout.findViewById(R.id.label_printer_layout);
      this.labelLayout = (LinearLayout)view;
      view = printerLayout.findViewById(R.id.printer_required_image_view);
      this.requiredIcon = (ImageView)view;
      view = printerLayout.findViewById(R.id.label_printer_text_view);
      this.printerText = (TextView)view;
      view = printerLayout.findViewById(R.id.label_printer_arrow);
      this.arrowIcon = (ImageView)view;
   }

   /**
    * Static accessor that returns the delegate of the given holder.
    */
   public static final PrinterClickListener getDelegate$p(PrinterViewHolder $this) {
      return $this.delegate;
   }

   public interface PrinterClickListener {
      void onPrinterClicked();
   }
}
