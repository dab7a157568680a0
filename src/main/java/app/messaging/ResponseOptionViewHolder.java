/*
 * Plain view holder for one inflated response option row; all binding happens in the adapter.
 */
package app.messaging;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class ResponseOptionViewHolder extends RecyclerView.ViewHolder{
    public ResponseOptionViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
