/*
 * Handles a local update package chosen by path or content URI and reports the outcome to a
 * handler as message 11100. Names containing the downgrade or opex markers, and on non-virtual-A/B
 * devices also the component marker, are not verified here. For those, sendDowngradeResult() sends
 * code 2 with the path and source so the receiver can continue. Any other package has its entries
 * read, is verified, and has its info saved, and the resulting code is sent.
 */
package update.local;

import app.download.StringBuildHelper;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.ota.core.OtaPackageVerifier;

import com.oplus.common.OtaCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ota.util.LogMessageBuilder;
import ota.util.Logger;
import ota.AbUpdateUtils;

import docfile.ContentUriInfo;

public final class VerifyLocalPackageRunnable
  implements Runnable
{
  private Context context;

  private Handler handler;

  private String filePath;

  /**
   * Echoed back as "requestSource" for downgrade-style packages, or passed to
   * saveLocalPackageInfo() otherwise.
   */
  private int sourceType;

  public VerifyLocalPackageRunnable(int paramInt, Context paramContext,
      Handler paramHandler, String paramString)
  {
    this.context = paramContext;
    this.filePath = paramString;
    this.sourceType = paramInt;
    this.handler = paramHandler;
  }

  /**
   * Verification runs before saving, so a non-zero verifier code is returned at once and nothing
   * is stored.
   */
  private int verifyPackage(String path) {
    File localFile = new File(path);
    ArrayList localArrayList2 = LocalPackageInfoUtil.readPackageEntries(this.context, path);
    List packageSources = Arrays.asList(new OtaPackageVerifier.PackageSource("local_update", localArrayList2));
    int ret = OtaPackageVerifier.verifyPackages(this.context, packageSources, 20, true);
    if (ret != 0) {
      return ret;
    }
    // A real file gives its length directly; otherwise the path is treated as a content URI and
    // the length comes from the URI lookup.
    long pkgSize = localFile.exists() ? localFile.length() : ContentUriInfo.fromUri(this.context, Uri.parse(path)).getLength();
    return LocalPackageInfoUtil.saveLocalPackageInfo(localArrayList2, pkgSize, this.sourceType, this.context);
  }

  protected final void sendResult(int result)
  {
    LogMessageBuilder.logValue("setResult ,result = ", result, "VerifyLocalPackageRunnable");
    Message localMessage = this.handler.obtainMessage();
    localMessage.what = 11100;
    Bundle localBundle = new Bundle();
    localBundle.putInt("result", result);
    localMessage.setData(localBundle);
    this.handler.sendMessage(localMessage);
  }

  /**
   * The result is always 2, and paramString is the same path or URI the runnable was given.
   */
  protected final void sendDowngradeResult(String paramString, int paramInt)
  {
    Logger.d("VerifyLocalPackageRunnable", "setResult ,result = 2");
    Message localMessage = this.handler.obtainMessage();
    localMessage.what = 11100;
    Bundle localBundle = new Bundle();
    localBundle.putInt("result", 2);
    localBundle.putString("path", paramString);
    localBundle.putInt("requestSource", paramInt);
    localMessage.setData(localBundle);
    this.handler.sendMessage(localMessage);
  }

  @Override
  public final void run()
  {
    String str = this.filePath;
    // A null or empty path fails early with -8, before any file-name lookup.
    if ((str == null) || (str.isEmpty())) {
      Logger.d("VerifyLocalPackageRunnable", "mFilePath is empty or null");
      sendResult(-8);
      return;
    }

    Logger.d("VerifyLocalPackageRunnable", "mFilePath = " + str);
    boolean isVab = AbUpdateUtils.isVirtualAbEnabled();
    Context context = this.context;
    int i = this.sourceType;

    if (isVab) {
      String fileName = OtaCommonUtil.getFileName(context, Uri.parse(str));
      try {
        // On virtual A/B devices only the downgrade and opex names take the hand-off path.
        if ((fileName.contains("oplus_ota_downgrade.zip")) ||  (fileName.contains("oplus_ota_opex_local.zip"))) {
          Logger.d("VerifyLocalPackageRunnable", "This is vab downgrade package");
          sendDowngradeResult(str, i);
        } else {
          sendResult(verifyPackage(str));
        }
      } catch (Exception e) {
        e.printStackTrace();
        StringBuildHelper.logException(e, new StringBuilder("file not found : "), "VerifyLocalPackageRunnable");
        sendResult(-7);
      }
    } else {
      String fileName = OtaCommonUtil.getFileName(context, Uri.parse(str));
      try {
        // Here the component package name is added to the hand-off list as well.
        if ((fileName.contains("oplus_component_local.zip")) || (fileName.contains("oplus_ota_downgrade.zip")) || (fileName.contains("oplus_ota_opex_local.zip"))) {
          Logger.d("VerifyLocalPackageRunnable", "This is none vab downgrade package");
          sendDowngradeResult(str, i);
        } else {
          sendResult(verifyPackage(str));
        }
      } catch (Exception e) {
        e.printStackTrace();
        StringBuildHelper.logException(e, new StringBuilder("file not found : "), "VerifyLocalPackageRunnable");
        sendResult(-7);
      }
    }
  }
}
