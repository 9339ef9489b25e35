/*
 * Home page of the pager. On view creation it asks for write, read, camera and audio permissions
 * if any is missing, loads an interstitial ad, and wires three images. Preview opens MainActivity
 * and then shows the ad. Rate opens this app's listing in a market app. More opens a link taken
 * from AdsHelper.frameItems. The rate and more images first check connectivity and show a toast
 * when offline. onRequestPermissionsResult reports the outcome of request code 1 as a toast.
 */
package videomedia.videotomp3;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

public class HomeFragment extends Fragment {

    ImageView previewImage, rateImage, moreImage;

    String storagePermissionMessage = "Storage Permission required for this app";

    private void requestStoragePermissions() {
        // Request code 1 is matched in onRequestPermissionsResult, and the order of this array
        // fixes the grantResults indices 0 to 3 there.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1);

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network. A connection that is still being set up
        // counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public boolean hasAllPermissions() {
        int writePermissionCheck = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissionCheck = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        int cameraAccessCheck = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.CAMERA);
        int recordAudioCheck = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.RECORD_AUDIO);

        // All four must be granted; any single denial returns false.
        if (writePermissionCheck == PackageManager.PERMISSION_GRANTED &&
                cameraAccessCheck == PackageManager.PERMISSION_GRANTED &&
                readPermissionCheck == PackageManager.PERMISSION_GRANTED &&
                recordAudioCheck == PackageManager.PERMISSION_GRANTED)

            return true;

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_page, container, false);

        // Loaded here so the preview click has an ad to show.
        AdsHelper.loadFacebookInterstitial(getActivity(), AdsHelper.facebookInterstitialId);

        moreImage = (ImageView) rootView.findViewById(R.id.img_more);
        rateImage = (ImageView) rootView.findViewById(R.id.img_rate);

        previewImage = (ImageView) rootView.findViewById(R.id.img_preview);

        if (!hasAllPermissions()) {
            requestStoragePermissions();
        }
        previewImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Above LOLLIPOP_MR1 means API 23 or later, where permissions are granted at
                // runtime; on older versions they come with the install, so no check is made.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (hasAllPermissions()) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                        // CLEAR_TOP reuses an existing MainActivity in the task rather than
                        // stacking another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Set Permssion First !", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Runs on every preview tap, whether or not MainActivity was started.
                AdsHelper.facebookInterstitial.show();
            }
        });

        rateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    try {
                        // The inner catch reports a device with no market app; the outer catch
                        // silently drops any other failure.
                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                        Intent callintent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(callintent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity()," unable to find market app", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(getActivity(), "No Internet Conection Available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    try {

                        // Reads the link under accountLinkKey from the first frameItems map; an
                        // empty list throws inside the try and the tap does nothing.
                        Uri uri = Uri.parse(AdsHelper.frameItems.get(0).get(AppListFragment.accountLinkKey));
                        Intent callintent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(callintent);

                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(getActivity(), "No Internet Conection Available", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return rootView;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] PermissionsList, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // Indices follow the request order: 0 write, 1 read, 2 camera, 3 audio. Only write
                // and read decide the toast. An empty result, as from an interrupted request,
                // shows nothing.
                if (grantResults.length > 0) {
                    boolean WritePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean CameraPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean AudioPermission = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                    if (WritePermission && ReadPermission) {

                        Toast.makeText(getActivity(), "Permission Granted", Toast.LENGTH_LONG).show();

                    } else {

                        Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_LONG).show();

                    }
                }
            }

            break;
        }
    }
}
