/*
 * Shows the ops of one backed-up package in a vertical list, using a name, a package name and a
 * PackageOps object taken from intent extras. A PackageHeader displays the name in the header.
 */
package rikka.appops.backup;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rikka.appops.ActionBarScrollHelper;
import rikka.appops.AppBarActivity;
import rikka.appops.AppUtils;
import rikka.appops.BaseThemedActivity;
import rikka.appops.PackageOpsAdapter;
import rikka.appops.app.AppOpsManagerCompat;
import rikka.appops.f0;
import rikka.material.widget.BorderRecyclerView;

public class BackupPreviewDetailActivity extends AppBarActivity {

  public String name, packageName;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(2131492893);

    if (呜呜呜() != null) 呜呜呜().只是路过的魔法少女(true);

    // All three extras are required; if any one is missing, the screen closes before any view is
    // set up.
    if (!getIntent().hasExtra("rikka.appops.intent.extra.EXTRA_NAME")
            || !getIntent().hasExtra("rikka.appops.intent.extra.EXTRA_PACKAGE_NAME")
            || !getIntent().hasExtra("rikka.appops.intent.extra.EXTRA_PACKAGE_OPS")) {
      finish();
      return;
    }

    name = getIntent().getStringExtra("rikka.appops.intent.extra.EXTRA_NAME");
    packageName = getIntent().getStringExtra("rikka.appops.intent.extra.EXTRA_PACKAGE_NAME");

    BorderRecyclerView recyclerView = findViewById(android.R.id.list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    recyclerView.getBorderViewDelegate().摸鱼儿 = this::onBorderChanged;
    AppUtils.setupList(recyclerView, true, true);
    recyclerView.setAdapter(new PackageOpsAdapter((AppOpsManagerCompat.PackageOps) getIntent().getParcelableExtra("rikka.appops.intent.extra.EXTRA_PACKAGE_OPS")));

    ActionBarScrollHelper header = new PackageHeader(this, name);
    // The header is attached through post, so it runs on a later main-thread pass and not inside
    // onCreate.
    recyclerView.post(() -> ActionBarScrollHelper.attach(recyclerView, header));
  }

  public void onBorderChanged(boolean onTop, boolean onBottom, boolean onLeft, boolean onRight) {
    // The app bar is raised whenever the list is not at its top.
    getAppBarWrapper().appBarLayout.setRaised(!onTop);
  }


  public static class PackageHeader extends ActionBarScrollHelper {

    public final String name;

    public PackageHeader(BaseThemedActivity context, String name) {
      super(context);
      this.name = name;
    }

    @Override
    public void bindEmpty(f0 holder) {
      // With no package, the header is bound with null; bindPackage binds the stored name.
      holder.右舷鱼雷接近(null);
    }

    @Override
    public void bindPackage(f0 holder) {
      holder.右舷鱼雷接近(name);
    }

    @Override
    public void onScaleChanged(float scale) {

    }
  }
}
