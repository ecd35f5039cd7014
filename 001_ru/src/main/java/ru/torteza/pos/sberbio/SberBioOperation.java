/*
 * Bundles a photo file, its SHA-256 hash string and the cashless operation being paid. The
 * constructor checks all three before storing them and throws IllegalArgumentException on the
 * first check that fails.
 */
package ru.torteza.pos.sberbio;

import java.io.File;

import ru.torteza.pos.CashlessOperation;

public final class SberBioOperation
{
    private final File photo;
    private final String photoSha256;
    private final CashlessOperation operation;

    public SberBioOperation(final File photo, final String photoSha256, final CashlessOperation operation)
    {
        // The photo must be readable when the object is built; this check alone does not guarantee
        // it can be read later.
        if (!photo.canRead()) {
            throw new IllegalArgumentException("File " + photo + "with photo is not");
        }
        // isBlank also rejects hashes made only of whitespace, but the length and hex format of
        // the hash are not checked.
        if (photoSha256 == null || photoSha256.isBlank()) {
            throw new IllegalArgumentException("Hash is null or empty");
        }
        if (operation == null) {
            throw new IllegalArgumentException("CashlessOperation is null");
        }
        this.photo = photo;
        this.photoSha256 = photoSha256;
        this.operation = operation;
    }

    public File getPhoto()
    {
        return this.photo;
    }

    public String getPhotoSha256()
    {
        return this.photoSha256;
    }

    public CashlessOperation getOperation()
    {
        return this.operation;
    }

    @Override
    public String toString()
    {
        return "SberBioOperation{" + "photo=" + this.photo + ", photoSha256='" + this.photoSha256 + '\'' + ", operation=" + this.operation + '}';
    }
}
