/*
 * Maps each profile-photo upload outcome to a fixed integer that getValue returns, with None as 0;
 * these explicit numbers, not ordinal positions, are the values exposed through ValueHolder.
 */
package com.brivitra.haiku.android.infrastructure.command;

import com.brivitra.util.ValueHolder;

public enum ProfilePhotoErrorCode implements ValueHolder<Integer> {
    None(0),
    UploadSizeTooLarge(1),
    InvalidFileType(2),
    BlobServerError(3),
    InvalidFileName(4);

    final int _value;

    ProfilePhotoErrorCode(final int value){
        _value = value;
    }

    @Override
    public Integer getValue(){
        return _value;
    }

}
