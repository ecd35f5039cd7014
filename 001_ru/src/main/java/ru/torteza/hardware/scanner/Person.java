/*
 * Holds a document holder. Gender, name and surname are fixed at construction, and the other
 * fields are set only through PersonBuilder, which writes straight into one Person and returns
 * that same object from build.
 */
package ru.torteza.hardware.scanner;

import java.time.LocalDate;

import proguard.annotation.Keep;

/**
 * The holder of a document, as read from its MRZ or its page. Clients get it as JSON inside
 * DocumentData.
 */
@Keep
public class Person {
    private final Gender gender;
    private final String name;
    private final String surname;

    /**
     * These stay null unless a builder method sets them, and toString then prints null.
     */
    private String middleName;
    private LocalDate birthDate;
    private String inn;
    private String personalNumber;
    private String nationality;

    public Person(Gender gender, String name, String surname) {
        this.gender = gender;
        this.name = name;
        this.surname = surname;
    }

    @Override
    public String toString() {
        return "Person{" +
                "gender=" + gender +
                ", name='" + name + '\'' +
                ", surname='" + surname + '\'' +
                ", middleName='" + middleName + '\'' +
                ", birthDate=" + birthDate +
                ", inn='" + inn + '\'' +
                ", personalNumber='" + personalNumber + '\'' +
                ", nationality='" + nationality + '\'' +
                '}';
    }

    /**
     * Builds a single instance. Build returns the same object each time, so a with-call after
     * build changes a Person already handed out, and a later call overwrites an earlier one.
     */
    public static class PersonBuilder {
        private final Person person;

        public PersonBuilder(Gender gender, String name, String surname) {
            this.person = new Person(gender, name, surname);
        }

        public PersonBuilder withMiddleName(String middleName) {
            person.middleName = middleName;
            return this;
        }

        public PersonBuilder withBirthDate(LocalDate birthDate) {
            person.birthDate = birthDate;
            return this;
        }

        public PersonBuilder withInn(String inn) {
            person.inn = inn;
            return this;
        }

        public PersonBuilder withPersonalNumber(String personalNumber) {
            person.personalNumber = personalNumber;
            return this;
        }

        public PersonBuilder withNationality(String nationality) {
            person.nationality = nationality;
            return this;
        }

        public Person build() {
            return person;
        }
    }

    public enum Gender {
        Female,
        Male,
        Unknown
    }
}
