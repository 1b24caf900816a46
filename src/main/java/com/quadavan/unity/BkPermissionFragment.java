package com.quadavan.unity;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.QuadaVan;

import java.util.ArrayList;

public class BkPermissionFragment extends Fragment
{
	private String[] permissions;
	private boolean requested = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Given by BkUnityUtil.startQuadaVanEngine; arguments outlive a re-created Activity.
		permissions = getArguments().getStringArray("permissions");
		checkAndRequestPermissions();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
		// 1000 must match the request code passed to requestPermissions below.
		if(requestCode == 1000)
		{
			boolean isVerified = true;
			// Any single denial makes the result false; an empty grantResults array leaves it
			// true.
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					isVerified = false;
					break;
				}
			}
			onPermissionsChecked(isVerified);
		}
		super.onRequestPermissionsResult(requestCode,permission,grantResults);

	}

	public void checkAndRequestPermissions()
	{
		if(!requested)
		{
			ArrayList<String> missingPermissions = new ArrayList<>();
			for(String permission:permissions)
			{
				if(this.getActivity().checkSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED)
				{
					missingPermissions.add(permission);
				}
			}
			if(missingPermissions.size()>0)
			{
				for(String permission:missingPermissions)
				{
					if(shouldShowRequestPermissionRationale(permission))
						break;
				}
				String[] permArray = new String[missingPermissions.size()];
				missingPermissions.toArray(permArray);

				// Only permissions not yet granted are requested; the answer arrives in
				// onRequestPermissionsResult.
				this.requestPermissions(permArray,1000);
			}
			else {
				onPermissionsChecked(true);
			}
		}
		else
		{
			boolean granted = true;
			for(String permission:permissions)
			{
				granted &= this.getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			}
			onPermissionsChecked(granted);
		}
		// After the first call, later calls report the permissions' present state without prompting again.
		requested=true;
	}

	/**
	 * Starts the SDK from the app's config asset whether or not the permissions were granted (it
	 * works without them) and reports to BkUnityUtil's listener; then the fragment has done its job.
	 */
	private void onPermissionsChecked(boolean granted)
	{
		try {
			QuadaVan.initialiseQuadaVan(getActivity(), BkUnityUtil.initCallback);
		} catch (Exception e) {
			BkUnityUtil.initCallback.onAuthenticationError(e.getMessage());
		}
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}
}
