/*
 * Holds the data read from one document: type and country fixed at construction, plus optional
 * dates, authority, series, number and holder. Values arrive either all at once through the
 * nine-argument constructor or one at a time through DocumentDataBuilder. The builder writes the
 * private fields of a single instance directly; the outer class has no setters.
 */
package ru.torteza.hardware.scanner;

import java.time.LocalDate;

import proguard.annotation.Keep;

@Keep
public class DocumentData {
    private final DocumentType type;
    private final String country;

    private LocalDate issueDate;
    private LocalDate expiryDate;

    private String authority;
    private String authorityCode;

    private String series;
    private String number;

    private Person person;

    /**
     * Short form: only type and country are given, and everything else is null.
     */
    public DocumentData(DocumentType type, String country) {
        this(type, country, null, null, null, null, null, null, null);
    }

    public DocumentData(DocumentType type, String country, LocalDate issueDate,
                        LocalDate expiryDate, String authority,
                        String authorityCode, String series, String number,
                        Person person) {
        // type is the only required value; country and all the other fields may be null.
        if (type == null) {
            throw new IllegalArgumentException("Type is not set");
        }

        this.type = type;
        this.country = country;

        this.issueDate = issueDate;
        this.expiryDate = expiryDate;

        this.authority = authority;
        this.authorityCode = authorityCode;

        this.series = series;
        this.number = number;
        this.person = person;
    }

    public DocumentType getType() {
        return type;
    }

    public String getCountry() {
        return country;
    }

    public LocalDate getIssueDate() {
        return issueDate;
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    public String getAuthority() {
        return authority;
    }

    public String getAuthorityCode() {
        return authorityCode;
    }

    public String getSeries() {
        return series;
    }

    public String getNumber() {
        return number;
    }

    public Person getPerson() {
        return person;
    }

    @Override
    public String toString() {
        // Null strings print as 'null' inside quotes, so in logs they look the same as the text
        // null.
        return "DocumentData{" +
                "type=" + type +
                ", country='" + country + '\'' +
                ", issueDate=" + issueDate +
                ", expiryDate=" + expiryDate +
                ", authority='" + authority + '\'' +
                ", authorityCode='" + authorityCode + '\'' +
                ", series='" + series + '\'' +
                ", number='" + number + '\'' +
                ", person=" + person +
                '}';
    }

    /**
     * build returns the same object every time, not a copy. With-calls made after build change a
     * DocumentData already handed out, and two builds from one builder share one instance.
     */
    public static class DocumentDataBuilder {
        private DocumentData data;

        /**
         * The DocumentData type check runs here, so a null type fails when the builder is created,
         * not at build.
         */
        public DocumentDataBuilder(DocumentType type, String country) {
            this.data = new DocumentData(type, country);
        }

        /**
         * Each with-call overwrites its field, so the last call wins and passing null clears it.
         */
        public DocumentDataBuilder withIssueDate(LocalDate issueDate) {
            data.issueDate = issueDate;
            return this;
        }

        public DocumentDataBuilder withExpiryDate(LocalDate expiryDate) {
            data.expiryDate = expiryDate;
            return this;
        }

        public DocumentDataBuilder withAuthority(String authority) {
            this.data.authority = authority;
            return this;
        }

        public DocumentDataBuilder withAuthorityCode(String authorityCode) {
            this.data.authorityCode = authorityCode;
            return this;
        }

        public DocumentDataBuilder withSeries(String series) {
            this.data.series = series;
            return this;
        }

        public DocumentDataBuilder withNumber(String number) {
            this.data.number = number;
            return this;
        }

        public DocumentDataBuilder withPerson(Person person) {
            this.data.person = person;
            return this;
        }

        public DocumentData build() {
            return data;
        }
    }

    /**
     * Тип документа
     */
    public enum DocumentType {
        Passport,
        Id,
        Unknown;
    }
}
