/*
 * Maps a device icon type name to a Baidu map marker image. Each instance loads eighteen
 * descriptors when it is created, an online and an offline variant for each of nine type names.
 * getOnlineCart picks one by comparing the name against that fixed list. Because the online flag
 * inside the method is fixed at 1.0, every match returns the variant whose field name ends in 1.
 */
package com.lorrono.operator.client.utils;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.lorrono.operator.client.R;

public class GetTypeImg {
    /**
     * Field initialisers run once per instance, so each new GetTypeImg loads all eighteen
     * resources again.
     */
    BitmapDescriptor car1=BitmapDescriptorFactory.fromResource(R.mipmap.icon_car_1);//车
    BitmapDescriptor car0=BitmapDescriptorFactory.fromResource(R.mipmap.icon_car_0);//车
    /**
     * Fields ending in 1 are chosen when online is non-zero, and those ending in 0 when it is
     * zero.
     */
    BitmapDescriptor default_1=BitmapDescriptorFactory.fromResource(R.mipmap.icon_default_1);//默认
    BitmapDescriptor default_0=BitmapDescriptorFactory.fromResource(R.mipmap.icon_default_0);//默认
    BitmapDescriptor moto_1=BitmapDescriptorFactory.fromResource(R.mipmap.icon_moto_1);
    BitmapDescriptor moto_0=BitmapDescriptorFactory.fromResource(R.mipmap.icon_moto_0);
    BitmapDescriptor people_1=BitmapDescriptorFactory.fromResource(R.mipmap.icon_people_1);//人
    BitmapDescriptor people_0=BitmapDescriptorFactory.fromResource(R.mipmap.icon_people_0);
    BitmapDescriptor pet_1=BitmapDescriptorFactory.fromResource(R.mipmap.icon_pet_1);//宠
    BitmapDescriptor pet_0=BitmapDescriptorFactory.fromResource(R.mipmap.icon_pet_0);
    BitmapDescriptor plane_1=BitmapDescriptorFactory.fromResource(R.mipmap.icon_plane_1);//飞
    BitmapDescriptor plane_0=BitmapDescriptorFactory.fromResource(R.mipmap.icon_plane_0);
    BitmapDescriptor ship_1=BitmapDescriptorFactory.fromResource(R.mipmap.icon_ship_1);//船
    BitmapDescriptor ship_0=BitmapDescriptorFactory.fromResource(R.mipmap.icon_ship_0);
    BitmapDescriptor train_1=BitmapDescriptorFactory.fromResource(R.mipmap.icon_train_1);
    BitmapDescriptor train_0=BitmapDescriptorFactory.fromResource(R.mipmap.icon_train_0);
    BitmapDescriptor truck_1=BitmapDescriptorFactory.fromResource(R.mipmap.icon_truck_1);
    BitmapDescriptor truck_0=BitmapDescriptorFactory.fromResource(R.mipmap.icon_truck_0);



    /**
     * Compares type with equals against names such as "icon_car"; a name not in the list returns
     * null, and a null type throws NullPointerException.
     */
    public BitmapDescriptor getOnlineCart(String type) {

        // Held at 1.0, so every online==0 test is false; for "icon_ship" the result is ship_1.
        double online =1.0;//车辆 1在线
        BitmapDescriptor img_type =null;


        // Matching is exact and case-sensitive, so "ICON_CAR" or "icon_car " match no branch.
        if (type.equals("icon_car")) {

                if(online==0){
                    img_type = car0;
                }else{
                    img_type = car1;
                }

        } else if (type.equals("icon_default")) {


                if(online==0){
                    img_type = default_0;
                }else {
                    img_type = default_1;
                }

        } else if (type.equals("icon_moto")) {
                if(online==0){
                    img_type = moto_0;
                }else {
                    img_type = moto_1;
                }

        } else if (type.equals("icon_people")) {
            if(online==0){
                img_type = people_0;
            }else{
                img_type = people_1;
            }
        } else if (type.equals("icon_pet")) {

                if(online==0){
                    img_type = pet_0;
                }else {
                    img_type = pet_1;
                }

        } else if (type.equals("icon_plane")) {

                if(online==0){
                    img_type = plane_0;
                }else{
                    img_type = plane_1;
                }

        } else if (type.equals("icon_ship")) {

                if(online==0){
                    img_type = ship_0;
                }else{
                    img_type = ship_1;
                }

        } else if (type.equals("icon_train")) {

                if(online==0){
                    img_type = train_0;
                }else{
                    img_type = train_1;
                }

        } else if (type.equals("icon_truck")) {
                if(online==0){
                    img_type = truck_0;
                }else{
                    img_type = truck_1;
                }

        }
        return img_type;
    }

}
