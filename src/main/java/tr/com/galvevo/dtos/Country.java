package tr.com.galvevo.dtos;

//<p> Model class for Country </p> <br/> <br/>
public class Country extends BaseEntityDto {
}
