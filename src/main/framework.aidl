parcelable android.os.Bundle;
parcelable android.content.Intent;
parcelable android.net.Uri;
parcelable android.content.ComponentName;
parcelable android.graphics.Bitmap;
parcelable android.location.Location;
